package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import dramero.DrameRoMidlet;

public class GiftForm extends Form
{
  public DrameRoMidlet midlet;
  public Displayable returnScreen;
  public TextField commentField;
  public String giftName;
  public int giftPrice;

  /**
   * giftData holds the name, the price as a decimal string and the image bytes, in that order. A
   * price that is not a number throws NumberFormatException from parseInt.
   */
  public GiftForm(DrameRoMidlet midlet, Displayable returnScreen, Vector giftData)
  {
    super("");
    this.midlet = midlet;
    this.returnScreen = returnScreen;
    // show default screen parameters
    giftName = (String)giftData.elementAt(0);
    append("\nПодарок: " + giftName);
    giftPrice = Integer.parseInt((String)giftData.elementAt(1));
    append("\nЭтот подарок стоит " + giftData.elementAt(1) + "R. При отправке с Вашего кошелька будет списана соответствующая сумма.");
    append("\n");
    // A bad image is logged and skipped so the form still opens without it.
    try
    {
      byte[] imageData = (byte[])giftData.elementAt(2);
      append(Image.createImage(imageData, 0, imageData.length));
    } catch (IllegalArgumentException e) { System.out.println(e.getMessage()); e.printStackTrace(); }
    
    // append comment field
    commentField = new TextField("Комментарии", "", 255, TextField.ANY);
    append(commentField);
    // create screen commands
    addCommand(DrameRoMidlet.send);
    addCommand(DrameRoMidlet.backAlt);
    setCommandListener(midlet);
  }
}
