package unnamed;

import javax.microedition.lcdui.Displayable;

import dramero.DrameRoMidlet;

/**
 * Opens the server link on its own thread, then sends the registration (packet 8) when the screen
 * is a ProfileForm that is registering and no account has been made yet, and the login (packet 6)
 * otherwise, so a retry after a registration logs in.
 */
public class ConnectTask implements Runnable
{
    /**
     * These keep the screen and profile of the latest connect call, shared by every task.
     */
    public static Displayable lastScreen;
    public static ProfileRecord lastProfile;
    private DrameRoMidlet midlet;
    private Displayable screen;
    private ProfileRecord profile;

    public ConnectTask( DrameRoMidlet midlet )
    {
        this.midlet = midlet;
    }

    public void connect( Displayable screen, ProfileRecord profile )
    {
        lastScreen = screen;
        lastProfile = profile;
        this.screen = screen;
        this.profile = profile;
        // The progress screen appears at once. The socket work runs on its own thread so the UI
        // thread is not blocked.
        midlet.showProgress( "Пожалуйста, ждите", "Соединение…", screen );
        new Thread( this ).start();
    }

    public void run()
    {
        try
        {
            // Any earlier link and its queued packets are dropped before the new link opens.
            Platform.serverLink.close( true );
            Platform.serverLink.open();
            midlet.controller.wasConnected = true;

            if ( screen instanceof ProfileForm && ( (ProfileForm) screen ).registering
                    && midlet.controller.state == null )
            {
                midlet.controller.sendRegistration( profile );
            }
            else
            {
                midlet.controller.sendLogin( profile );
            }
        }
        catch ( Exception e )
        {
            // A failure to open or to send, of any kind, ends here.
            midlet.onConnectionError();
        }
    }
}
