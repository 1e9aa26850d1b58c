package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import dramero.DrameRoMidlet;

public class ProfileForm extends Form
    implements Callback, ItemCallback, CommandListener, Describable
{

    public String getDescription()
    {
        if(mode == MODE_SEARCH)
            return "Укажите критерии поиска интересующих Вас людей и выберите \"Искать\"";
        if(mode == MODE_LOGIN)
            return "Укажите Ваши псевдоним и пароль и выберите \"Вход\".\nЕсли Вы ещё не зарегистрированы, выберите \"Регистрация\"";
        if(registering)
            return "Регистрация под новым псевдонимом.\nВыберите себе уникальный псевдоним и любой пароль, укажите их и выберите \"Далее\".";
        else
            return "Личные данные.\nВведите или измените свои личные данные и выберите \"Cохранить\". Личные данные необязательны для заполнения, но помогут другим пользователям найти в Вас друга по интересам.";
    }

    public ProfileForm(DrameRoMidlet midlet, int mode1)
    {
        super("Личные данные");
        mode = mode1;
        drameRo = midlet;
        buildForm();
    }

    public boolean isRememberPasswordChecked()
    {
        return rememberPassword.isSelected(0);
    }

    /**
     * Decides the layout once from mode. MODE_REGISTER is rewritten to MODE_EDIT with registering
     * set, so from here on registration is always recognized by the flag and not by mode. Fields
     * that a mode does not create stay null, so methods touching them fit only some modes:
     * collectData fits search, fillFields fits edit.
     */
    public void buildForm()
    {
        if(mode == MODE_SEARCH)
            setTitle("Искать людей");
        else
        if(mode == MODE_LOGIN)
            setTitle("Вход");
        else
        if(mode == MODE_REGISTER)
        {
            mode = MODE_EDIT;
            registering = true;
        }
        nickname = new TextField("Псевдоним*", "", 25, 0);
        password = new TextField("Пароль*", "", 25, 65536);
        nickname.setString("");
        if(mode == MODE_LOGIN)
        {
            StoredMessage storedmessage = drameRo.readProfile();
            if(storedmessage != null)
            {
                // Title and body are cut to 25 characters before they reach the 25-character
                // nickname and password fields.
                if(storedmessage.title.length() > 25)
                    storedmessage.title = storedmessage.title.substring(0, 25);
                if(storedmessage.body.length() > 25)
                    storedmessage.body = storedmessage.body.substring(0, 25);
                nickname.setString(storedmessage.title);
                password.setString(storedmessage.body);
            } else
            {
                nickname.setString("");
            }
            // rememberPassword exists only in login mode. isRememberPasswordChecked is valid only
            // there.
            rememberPassword = new ChoiceGroup("", 2, new String[] {
                "запомнить пароль"
            }, null);
            rememberPassword.setSelectedIndex(0, true);
        }
        // repeatPassword allows 25 characters, as password does, so validate can compare them.
        repeatPassword = new TextField("Ещё раз пароль*", "", 25, 65536);
        fullName = new TextField("ФИО", "", 255, 0);
        email = new TextField("Электропочта", "", 255, 1);
        phone = new TextField("Телефон", "", 255, 0);
        // Search allows several genders to be picked. Editing allows exactly one.
        gender = new ChoiceGroup("Пол", mode != MODE_SEARCH ? 1 : 2);
        gender.append("Мужской", null);
        gender.append("Женский", null);
        if(mode == MODE_SEARCH)
        {
            about = new TextField("Прописка", "", 255, 0);
            ageFrom = new TextField("Возраст от (лет)", "", 3, 2);
            ageTo = new TextField("До (лет)", "", 3, 2);
            online = new ChoiceGroup("", 2, new String[] {
                "В сети"
            }, null);
            inRoom = new ChoiceGroup("", 2, new String[] {
                "С комнатой"
            }, null);
            inChat = new ChoiceGroup("", 2, new String[] {
                "В чате"
            }, null);
            withPhoto = new ChoiceGroup("", 2, new String[] {
                "С фото"
            }, null);
            withAlbums = new ChoiceGroup("", 2, new String[] {
                "С фотогалереей"
            }, null);
            searchIn = new ChoiceGroup("В поиске", 2, Texts.friendForms, null);
            occupation = new TextField("Род занятий", "", 255, 0);
        } else
        {
            birthDate = new DateField("Дата рождения", 1);
            // Starts at the epoch, so an untouched date field yields 0 in fillProfile.
            birthDate.setDate(new Date(0L));
            occupation = new TextField("Род занятий", "", 255, 0);
            selfPortrait = new TextField("Автопортрет", "", 255, 0);
            financialStatus = new TextField("Финансовое положение", "", 255, 0);
            height = new TextField("Рост", "", 255, 0);
            weight = new TextField("Вес", "", 255, 0);
            badHabits = new TextField("Вредные привычки", "", 255, 0);
            hairColor = new TextField("Цвет волос", "", 255, 0);
        }
        interests = new ChoiceGroup("Интересы", 2, Texts.hobbies, null);
        seeking = new ChoiceGroup("Ищу", 2, Texts.friendForms, null);
        wants = new ChoiceGroup(mode != MODE_SEARCH ? "Хочу" : "Хочет", 2, Texts.approaches, null);
        hideInfo = new ChoiceGroup("", 2, new String[] {
            "Скрыть инфо"
        }, null);
        hideInfo.setSelectedIndex(0, false);
        showAdvice = new ChoiceGroup("", 2, new String[] {
            "Показывать совет дня"
        }, null);
        showAdvice.setSelectedIndex(0, false);
        showNews = new ChoiceGroup("", 2, new String[] {
            "Показывать новости"
        }, null);
        showNews.setSelectedIndex(0, false);
        if(mode == MODE_SEARCH)
        {
            append(gender);
            append(ageFrom);
            append(ageTo);
            append(nickname);
            append(about);
            append(online);
            append(inChat);
            append(withPhoto);
            append(withAlbums);
            append(inRoom);
            append(searchIn);
            append(wants);
            append("Укажите критерии поиска интересующих Вас людей и выберите \"Искать\"");
            addCommand(DrameRoMidlet.searchCommand);
            addCommand(DrameRoMidlet.moreCriteriaCommand);
            addCommand(DrameRoMidlet.backAlt);
        } else
        {
            if(registering || mode == MODE_LOGIN)
            {
                append(nickname);
                append(password);
                if(mode == MODE_LOGIN)
                {
                    append(rememberPassword);
                    append("Укажите Ваши псевдоним и пароль и выберите \"Вход\".\nЕсли Вы ещё не зарегистрированы, выберите \"Регистрация\"");
                    addCommand(DrameRoMidlet.login);
                    addCommand(DrameRoMidlet.registerCommand);
                    // This listener is replaced by the setCommandListener(this) at the end of the
                    // method. Login commands therefore reach commandAction here, which passes them
                    // on to the midlet.
                    setCommandListener(drameRo);
                } else
                {
                    append(repeatPassword);
                    append("Регистрация под новым псевдонимом.\nВыберите себе уникальный псевдоним и любой пароль, укажите их и выберите \"Далее\".");
                    removeCommand(DrameRoMidlet.statusCommand);
                    removeCommand(DrameRoMidlet.statusChangeCommand);
                }
            } else
            {
                append(fullName);
                append(gender);
                append(birthDate);
                append(email);
                append(showAdvice);
                append(showNews);
                append("Личные данные заполнять не обязательно. Укажите адрес электронной почты, чтобы восстановить пароль, если Вы его забудете.");
                addCommand(DrameRoMidlet.avatar);
                addCommand(DrameRoMidlet.interestsCommand);
                addCommand(DrameRoMidlet.loadPhoto);
                if(drameRo.controller.state.starred)
                    addCommand(DrameRoMidlet.myPhoto);
                addCommand(DrameRoMidlet.wallet);
            }
            addCommand(DrameRoMidlet.toStart);
            // The status command is offered only when editing an existing profile, never during
            // registration.
            if(!registering && mode == MODE_EDIT)
                addCommand(DrameRoMidlet.statusCommand);
        }
        addCommand(DrameRoMidlet.help);
        setCommandListener(this);
    }

    /**
     * Builds the search record in a fixed order: tag, nickname, about, fullName, gender byte, five
     * Booleans, two ages, occupation, then three choice texts. loadState reads the same positions,
     * so both must change together. It reads search-only fields, so it is called only on a form
     * built in MODE_SEARCH.
     */
    public Vector collectData(int i)
    {
        Vector vector = new Vector(10);
        vector.addElement(new Integer(i));
        vector.addElement(nickname.getString());
        vector.addElement(about.getString());
        vector.addElement(fullName.getString());
        // One array of two serves every group. The single-item groups fill only index 0, and only
        // index 0 is read after them.
        boolean flag[] = new boolean[2];
        gender.getSelectedFlags(flag);
        // 2 stands for both or neither sex selected
        vector.addElement(new Byte((byte)(((flag[0] == flag[1]) ? 2 : flag[1] ? 1 : 0))));
        online.getSelectedFlags(flag);
        vector.addElement(new Boolean(flag[0]));
        inRoom.getSelectedFlags(flag);
        vector.addElement(new Boolean(flag[0]));
        inChat.getSelectedFlags(flag);
        vector.addElement(new Boolean(flag[0]));
        withPhoto.getSelectedFlags(flag);
        vector.addElement(new Boolean(flag[0]));
        withAlbums.getSelectedFlags(flag);
        vector.addElement(new Boolean(flag[0]));
        // An empty or non-numeric age is stored as -1. loadState treats -1 as "leave blank", so a
        // typed -1 is also restored as blank.
        try
        {
            vector.addElement(new Integer(Integer.parseInt(ageFrom.getString())));
        }
        catch(Exception _ex)
        {
            vector.addElement(new Integer(-1));
        }
        try
        {
            vector.addElement(new Integer(Integer.parseInt(ageTo.getString())));
        }
        catch(Exception _ex)
        {
            vector.addElement(new Integer(-1));
        }
        vector.addElement(occupation.getString());
        vector.addElement(selectedText(interests, Texts.hobbies));
        vector.addElement(selectedText(wants, Texts.approaches));
        vector.addElement(selectedText(searchIn, Texts.friendForms));
        return vector;
    }

    public String limitLength(String s)
    {
        if(s == null)
            return "";
        if(s.length() > 255)
            return s.substring(0, 255);
        else
            return s;
    }

    /**
     * Any read or cast failure, such as a missing record or an older layout, aborts silently.
     * Fields set before the failure keep their restored values and the rest keep their defaults.
     */
    public void loadState()
    {
        try
        {
            new StoredMessage();
            byte abyte0[] = Platform.readRecord("searchprofileform");
            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
            Vector vector = (Vector)Packet.read(new DataInputStream(bytearrayinputstream)).value;
            int i = 0;
            ((Integer)vector.elementAt(i++)).intValue();
            nickname.setString((String)vector.elementAt(i++));
            about.setString((String)vector.elementAt(i++));
            fullName.setString((String)vector.elementAt(i++));
            byte genderIndex = ((Byte)vector.elementAt(i++)).byteValue();
            // Only 0 and 1 map to a gender item. Value 2 (both or neither) leaves the current
            // selection as is.
            if(genderIndex < 2)
                gender.setSelectedIndex(genderIndex, true);
            online.setSelectedIndex(0, ((Boolean)vector.elementAt(i++)).booleanValue());
            inRoom.setSelectedIndex(0, ((Boolean)vector.elementAt(i++)).booleanValue());
            inChat.setSelectedIndex(0, ((Boolean)vector.elementAt(i++)).booleanValue());
            withPhoto.setSelectedIndex(0, ((Boolean)vector.elementAt(i++)).booleanValue());
            withAlbums.setSelectedIndex(0, ((Boolean)vector.elementAt(i++)).booleanValue());
            int j = ((Integer)vector.elementAt(i++)).intValue();
            if(j != -1)
                ageFrom.setString(String.valueOf(j));
            j = ((Integer)vector.elementAt(i++)).intValue();
            if(j != -1)
                ageTo.setString(String.valueOf(j));
            occupation.setString((String)vector.elementAt(i++));
            setSelectedFromText(interests, (String)vector.elementAt(i++), Texts.hobbies);
            setSelectedFromText(wants, (String)vector.elementAt(i++), Texts.approaches);
            setSelectedFromText(searchIn, (String)vector.elementAt(i++), Texts.friendForms);
        }
        catch(Exception _ex) { }
    }

    /**
     * Persists search criteria under the same record name loadState reads. Failures are swallowed,
     * so a search still goes ahead when storage is unavailable.
     */
    public void saveState()
    {
        try
        {
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            Packet.write(new Packet((byte)1, collectData(0)), dataoutputstream);
            Platform.writeRecord("searchprofileform", bytearrayoutputstream.toByteArray());
        }
        catch(Exception _ex) { }
    }

    public void commandAction(Command command, Displayable displayable)
    {
        // Before handling any command in edit mode, a zero status is raised to 4 on both the
        // user's profile and the form, but only while its flags are 0.
        if(mode == MODE_EDIT && drameRo.controller.state != null && status == 0 && drameRo.controller.state.flags == 0)
        {
            drameRo.controller.state.flags = 4;
            status = 4;
        }
        if(command == DrameRoMidlet.interestsCommand || command == DrameRoMidlet.editInterestsCommand)
        {
            if(interestsForm == null)
            {
                interestsForm = new Form("Интересы");
                interestsForm.setCommandListener(this);
                interestsForm.append(seeking);
                interestsForm.append(wants);
                interestsForm.append(occupation);
                interestsForm.append(financialStatus);
                interestsForm.append(weight);
                interestsForm.append(height);
                interestsForm.append(hairColor);
                interestsForm.append(badHabits);
                interestsForm.append(selfPortrait);
                interestsForm.append(interests);
                interestsForm.append("Личные данные.\nВведите или измените свои личные данные и выберите \"Cохранить\". Личные данные необязательны для заполнения, но помогут другим пользователям найти в Вас друга по интересам.");
                interestsForm.addCommand(DrameRoMidlet.backAlt);
                if(registering)
                    interestsForm.addCommand(DrameRoMidlet.nextCommand);
                else
                    interestsForm.addCommand(DrameRoMidlet.saveCommand);
            }
            drameRo.showScreen(interestsForm);
        } else
        if(command == DrameRoMidlet.backAlt)
        {
            // Back from the main form goes to returnTo, or to the midlet when none is set. Back
            // from the interests subform returns to this form.
            if(displayable == this)
            {
                if(returnTo == null)
                    drameRo.commandAction(command, this);
                else
                    drameRo.showScreen(returnTo);
            } else
            {
                drameRo.showScreen(this);
                System.gc();
            }
        } else
        if(command == DrameRoMidlet.moreCriteriaCommand)
        {
            // Removes the trailing hint string so the extra criteria and a fresh hint go below the
            // existing items. The command is removed afterward, so this runs at most once.
            delete(size() - 1);
            append(occupation);
            append(interests);
            append(fullName);
            append("Укажите критерии поиска интересующих Вас людей и выберите \"Искать\"");
            removeCommand(DrameRoMidlet.moreCriteriaCommand);
        } else
        if(command == DrameRoMidlet.searchCommand)
        {
            // Criteria are saved before the request is sent, so they survive even if the search
            // itself fails.
            saveState();
            drameRo.showProgress("Пожалуйста, ждите", "Ищем людей", displayable);
            drameRo.controller.search(collectData(0));
        } else
        if(command == DrameRoMidlet.registerCommand || command == DrameRoMidlet.nextCommand)
        {
            if(mode == MODE_EDIT)
            {
                if(validate())
                {
                    // The cast assumes the registration command came from a ProfileForm screen.
                    ProfileRecord profilerecord = ((ProfileForm)displayable).getProfile();
                    drameRo.loginName = profilerecord.getLogin();
                    drameRo.submitProfile(this, profilerecord);
                }
            } else
            {
                (new ProfileForm(drameRo, MODE_REGISTER)).open(true, null, true);
            }
        } else
        {
            drameRo.commandAction(command, this);
        }
    }

    public void openFrom(Displayable displayable)
    {
        returnTo = displayable;
        loadState();
        drameRo.showScreen(this);
    }

    /**
     * flag selects registration or editing, and flag1 shows the screen. In registration the given
     * record is discarded and replaced by a fresh one. In editing it is loaded into the fields, so
     * it must be non-null.
     */
    public void open(boolean flag, ProfileRecord profilerecord, boolean flag1)
    {
        savedProfile = profilerecord;
        registering = flag;
        if(registering)
        {
            setTitle("Регистрация");
            addCommand(DrameRoMidlet.nextCommand);
            addCommand(DrameRoMidlet.loginAlt);
            removeCommand(DrameRoMidlet.backAlt);
            removeCommand(DrameRoMidlet.exit);
            removeCommand(DrameRoMidlet.friends);
            removeCommand(DrameRoMidlet.letters);
            removeCommand(DrameRoMidlet.rooms);
            removeCommand(DrameRoMidlet.saveCommand);
            savedProfile = new ProfileRecord();
        } else
        {
            setTitle("Личные данные");
            addCommand(DrameRoMidlet.backAlt);
            addCommand(DrameRoMidlet.saveCommand);
            addCommand(DrameRoMidlet.help);
            removeCommand(DrameRoMidlet.registerCommand);
            removeCommand(DrameRoMidlet.login);
            fillFields(savedProfile);
        }
        if(flag1)
            drameRo.showScreen(this);
    }

    public void fillFields(ProfileRecord profilerecord)
    {
        // Both password fields are cleared. A non-empty password after this counts as a change in
        // hasChanges.
        nickname.setString(profilerecord.title != null ? profilerecord.title : "");
        password.setString("");
        repeatPassword.setString("");
        email.setString(limitLength(profilerecord.email));
        fullName.setString(limitLength(profilerecord.title2));
        phone.setString(limitLength(profilerecord.phone));
        // The stored gender must be a valid index, 0 or 1.
        gender.setSelectedIndex(profilerecord.colorIndex, true);
        birthDate.setDate(new Date(profilerecord.createdAt));
        occupation.setString(limitLength(profilerecord.ownerId));
        selfPortrait.setString(limitLength(profilerecord.avatarUrl));
        financialStatus.setString(limitLength(profilerecord.address));
        height.setString(limitLength(profilerecord.country));
        weight.setString(limitLength(profilerecord.zipCode));
        badHabits.setString(limitLength(profilerecord.website));
        hairColor.setString(limitLength(profilerecord.description));
        setSelectedFromText(interests, profilerecord.language, Texts.hobbies);
        setSelectedFromText(wants, profilerecord.note, Texts.approaches);
        setSelectedFromText(seeking, profilerecord.lastLogin, Texts.friendForms);
        hideInfo.setSelectedIndex(0, profilerecord.visible);
        showAdvice.setSelectedIndex(0, profilerecord.muted);
        showNews.setSelectedIndex(0, profilerecord.blocked);
        status = profilerecord.flags;
    }

    /**
     * Selects each item whose label appears anywhere in s. This is a substring test, so one label
     * contained in another also matches. s must be non-null.
     */
    public static void setSelectedFromText(ChoiceGroup choicegroup, String s, String as[])
    {
        for(int i = 0; i < as.length; i++)
            choicegroup.setSelectedIndex(i, s.indexOf(as[i]) != -1);

    }

    /**
     * Switches status commands once a status arrives. Removing the same command twice is harmless.
     */
    public void onStatus(int i)
    {
        status = (byte)i;
        removeCommand(DrameRoMidlet.statusCommand);
        removeCommand(DrameRoMidlet.statusRequestCommand);
        addCommand(DrameRoMidlet.statusChangeCommand);
        addCommand(DrameRoMidlet.editInterestsCommand);
        removeCommand(DrameRoMidlet.statusCommand);
        removeCommand(DrameRoMidlet.interestsCommand);
        drameRo.showScreen(this);
    }

    public void onDone()
    {
        drameRo.showScreen(this);
    }

    public ProfileRecord getProfile()
    {
        return fillProfile(savedProfile);
    }

    public ProfileRecord fillProfile(ProfileRecord profilerecord)
    {
        if(profilerecord == null)
            profilerecord = new ProfileRecord();
        profilerecord.title = nickname.getString().trim();
        // The password is copied in every mode. The profile details are copied only in MODE_EDIT.
        profilerecord.setPassword(password.getString());
        if(mode == MODE_EDIT)
        {
            profilerecord.email = email.getString().trim();
            profilerecord.title2 = fullName.getString().trim();
            profilerecord.phone = phone.getString().trim();
            profilerecord.colorIndex = (byte)gender.getSelectedIndex();
            profilerecord.createdAt = birthDate.getDate().getTime();
            profilerecord.ownerId = occupation.getString();
            profilerecord.avatarUrl = selfPortrait.getString();
            profilerecord.address = financialStatus.getString();
            profilerecord.country = height.getString();
            profilerecord.zipCode = weight.getString();
            profilerecord.website = badHabits.getString();
            profilerecord.description = hairColor.getString();
            profilerecord.language = selectedText(interests, Texts.hobbies);
            profilerecord.note = selectedText(wants, Texts.approaches);
            profilerecord.lastLogin = selectedText(seeking, Texts.friendForms);
            profilerecord.flags = (byte)status;
            boolean flag[] = new boolean[1];
            hideInfo.getSelectedFlags(flag);
            profilerecord.visible = flag[0];
            showAdvice.getSelectedFlags(flag);
            profilerecord.muted = flag[0];
            showNews.getSelectedFlags(flag);
            profilerecord.blocked = flag[0];
        }
        return profilerecord;
    }

    /**
     * Joins the selected labels with ", " and ends with "." For example, items 0 and 2 selected
     * give "A, C." and none selected gives "".
     */
    public static String selectedText(ChoiceGroup choicegroup, String as[])
    {
        String s = "";
        boolean flag[] = new boolean[as.length];
        choicegroup.getSelectedFlags(flag);
        for(int i = 0; i < flag.length; i++)
            if(flag[i])
                s = s + as[i] + ", ";

        if(s.length() != 0)
            s = s.substring(0, s.length() - 2) + ".";
        return s;
    }

    /**
     * Compares the current fields with savedProfile. Any typed password counts as a change. Only
     * the fields listed below are compared, so edits to wants, seeking or the other text fields
     * alone are not reported.
     */
    public boolean hasChanges()
    {
        ProfileRecord profilerecord = new ProfileRecord();
        fillProfile(profilerecord);
        // Needs a non-null savedProfile with non-null string fields, or compareTo throws.
        if(profilerecord.title.compareTo(savedProfile.title) != 0)
            return true;
        if(password.getString().length() != 0)
            return true;
        if(repeatPassword.getString().length() != 0)
            return true;
        if(profilerecord.email.compareTo(savedProfile.email) != 0)
            return true;
        if(profilerecord.title2.compareTo(savedProfile.title2) != 0)
            return true;
        if(profilerecord.phone.compareTo(savedProfile.phone) != 0)
            return true;
        if(profilerecord.colorIndex != savedProfile.colorIndex)
            return true;
        if(profilerecord.createdAt != savedProfile.createdAt)
            return true;
        if(profilerecord.ownerId.compareTo(savedProfile.ownerId) != 0)
            return true;
        if(profilerecord.language.compareTo(savedProfile.language) != 0)
            return true;
        if(profilerecord.visible != savedProfile.visible)
            return true;
        if(profilerecord.muted != savedProfile.muted)
            return true;
        if(profilerecord.blocked != savedProfile.blocked)
            return true;
        return profilerecord.flags != savedProfile.flags;
    }

    /**
     * The nickname must not be blank. A password is required only when registering. The two
     * password fields must then match exactly, case-sensitively, and empty equals empty outside
     * registration.
     */
    public boolean validate()
    {
        if(nickname.getString().trim().length() == 0)
        {
            drameRo.showAlertText("Пожалуйста, укажите псевдоним.", this, true);
            return false;
        }
        if(registering && password.getString().length() == 0)
        {
            drameRo.showAlertText("Пожалуйста, укажите пароль", this, true);
            return false;
        }
        // The equal-length check lets regionMatches act as a full equality test.
        if(password.getString().length() == repeatPassword.getString().length() && repeatPassword.getString().regionMatches(false, 0, password.getString(), 0, repeatPassword.getString().length()))
        {
            return true;
        } else
        {
            drameRo.showAlertText("Пароли не совпадают.\nУкажите пароль снова.", this, true);
            return false;
        }
    }

    public void refresh()
    {
        drameRo.commandAction(DrameRoMidlet.saveCommand, this);
    }

    public void close()
    {
        (new MainMenu(drameRo)).open();
    }

    private TextField ageFrom;
    private TextField ageTo;
    private ChoiceGroup online;
    private ChoiceGroup inRoom;
    private ChoiceGroup inChat;
    private ChoiceGroup withPhoto;
    private ChoiceGroup withAlbums;
    private ChoiceGroup searchIn;
    private DrameRoMidlet drameRo;
    public int mode;
    private TextField nickname;
    private TextField password;
    private TextField repeatPassword;
    private TextField email;
    private TextField about;
    private TextField fullName;
    private TextField phone;
    private DateField birthDate;
    private TextField occupation;
    private ChoiceGroup interests;
    private ChoiceGroup seeking;
    private ChoiceGroup gender;
    private ChoiceGroup wants;
    private ChoiceGroup hideInfo;
    private ChoiceGroup showAdvice;
    private ChoiceGroup showNews;
    private ChoiceGroup rememberPassword;
    private TextField selfPortrait;
    private TextField financialStatus;
    private TextField height;
    private TextField weight;
    private TextField badHabits;
    private TextField hairColor;
    public static int MODE_EDIT = 1;
    public static int MODE_SEARCH = 2;
    public static int MODE_LOGIN = 3;
    public static int MODE_REGISTER = 4;
    public Form interestsForm;
    public boolean registering;
    public ProfileRecord savedProfile;
    public Displayable returnTo;
    public int status;
}
