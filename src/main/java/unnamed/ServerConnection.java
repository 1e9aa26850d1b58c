/*
 * Sends requests to the chat server and folds its replies into locally cached session data.
 * Request methods box their arguments into a Vector, or a single value, and pass a Packet with a
 * numeric type to the shared static Platform.serverLink. Replies arrive through onResult, which
 * switches on the same kind of number. The cached data is filled in a required order: state is
 * created by a login or registration reply (cases 6 or 8). A session reply (case 38) then fills
 * the room list, the counters and the owned room. Methods that read state, such as say, the mail
 * methods and updateOnline, depend on that order.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import dramero.DrameRoMidlet;

/**
 * Client side of the server protocol. Each send method builds a Packet and queues it through
 * Platform.serverLink, and onResult applies server replies to the cached session state (state,
 * currentPlace, cities, citiesById) and forwards them to the midlet.
 */
public class ServerConnection implements ResultListener
{
    /**
     * Set only by restoreSession.
     */
    public int sessionId;
    /**
     * Seeded by restoreSession, then stepped up and down by updateOnline, which never lets it fall
     * below 1.
     */
    public int onlineCount;
    /**
     * The logged-in user's profile. Cases 6 and 8 replace the whole object, so references taken
     * earlier keep the old data. Cases 18, 43 and 14 and the case 90 callback edit it in place.
     */
    public ProfileRecord state;
    /**
     * Keyed by Long room id. restoreSession only adds to it, so entries from an earlier session
     * stay while cities is rebuilt.
     */
    public Hashtable citiesById;
    /**
     * Null until restoreSession runs. Until then, loadRooms with parentId 0 falls through to a
     * server request.
     */
    public Vector cities;
    /**
     * Replaced by cases 19, 33 and 56 and by loadMap. Cases 10 and 11 add and remove people in it.
     */
    public Place currentPlace;
    public DrameRoMidlet midlet;
    /**
     * Recomputed from state.letters by updateUnreadMail after every change to the mailbox here.
     */
    public boolean hasUnreadMail;
    /**
     * Newest first, with duplicates filtered by queueNotice. Nothing in this class removes
     * entries.
     */
    public Vector pendingNotices;
    /**
     * Newest first, with no duplicate check.
     */
    public Vector invitations;
    /**
     * Becomes true at the start of restoreSession, before any field is parsed.
     */
    public boolean loaded;
    public Vector tags = null;
    public String statusText;
    public boolean topGirlsShown;
    /**
     * Written when a case 90 reply arrives and read later by that reply's onYes callback. A second
     * case 90 reply before the user answers changes the amount the earlier callback adds.
     */
    private int leaderPrice;
    public Hashtable roomCache = new Hashtable();
    public boolean wasConnected;

    /**
     * Bypasses Packet construction. An IOException from the link reaches the caller unchanged.
     */
    public void sendRaw( String text, int command ) throws IOException
    {
        Platform.serverLink.sendRaw( text, command );
    }

    /**
     * state stays null until a case 6 or 8 reply arrives. Anything that reads it (say,
     * updateUnreadMail, restoreSession with an owner, most onResult cases) must not run before then.
     */
    public ServerConnection( DrameRoMidlet midlet )
    {
        loaded = false;
        // serverLink is static, so every send method in every instance goes through the link made
        // by the most recently constructed ServerConnection.
        Platform.serverLink = Platform.createServerLink( this );
        this.midlet = midlet;
        state = null;
        citiesById = new Hashtable();
        // Starts as an empty, non-null Place, so cases 10 and 11 and updateOnline can read its id
        // and people before any place reply.
        currentPlace = new Place();
        invitations = new Vector();
        pendingNotices = new Vector();
    }

    /**
     * The forumId is boxed as a Long. The reply, case 62, is passed to midlet.onTopicCreated.
     */
    public void createTopic( long forumId, String subject, String text )
    {
        Vector args = new Vector();
        args.addElement( new Long( forumId ) );
        args.addElement( subject );
        args.addElement( text );
        Platform.serverLink.send( new Packet( (byte) 62, args ) );
    }

    /**
     * Replies of both type 64 and type 65 end up in midlet.onResidents.
     */
    public void loadResidents( long roomId, int offset, boolean onlineOnly )
    {
        Vector args = new Vector();
        args.addElement( new Long( roomId ) );
        args.addElement( new Integer( offset ) );

        // Packet 65 asks for online residents only and 64 for all, with the same argument vector
        // either way.
        if ( onlineOnly )
        {
            Platform.serverLink.send( new Packet( (byte) 65, args ) );
        }
        else
        {
            Platform.serverLink.send( new Packet( (byte) 64, args ) );
        }
    }

    /**
     * level is widened to a Long on the wire. The reply, case 60, goes to midlet.onTopics.
     */
    public void loadTopics( MessageRecord room, int level )
    {
        Vector args = new Vector();
        args.addElement( new Long( room.id ) );
        args.addElement( new Long( level ) );
        Platform.serverLink.send( new Packet( (byte) 60, args ) );
    }

    /**
     * mode travels as a Long. The case 61 reply reaches onMessages with false, while search
     * results (case 66) use true.
     */
    public void loadMessages( ForumPost post, int mode )
    {
        Vector args = new Vector();
        args.addElement( new Long( post.id ) );
        args.addElement( new Long( mode ) );
        Platform.serverLink.send( new Packet( (byte) 61, args ) );
    }

    public void loadPage( byte mode, boolean next )
    {
        // Packet 67 asks for the next page and 68 for the previous one. The payload is the single
        // byte, not a vector.
        Platform.serverLink
                .send( new Packet( next ? (byte) 67 : (byte) 68, new Byte( mode ) ) );
    }

    /**
     * The post id is first and the reply text second.
     */
    public void replyToTopic( long postId, String text )
    {
        Vector args = new Vector();
        args.addElement( new Long( postId ) );
        args.addElement( text );
        Platform.serverLink.send( new Packet( (byte) 63, args ) );
    }

    /**
     * The payload is the profile's packed fields followed by the number 13 and the profile hash.
     * sendRegistration uses the same payload with packet 8.
     */
    public void sendLogin( ProfileRecord profile )
    {
        // The reply arrives as case 6.
        Vector payload = profile.packFields( true );
        payload.addElement( new Integer( 13 ) );
        payload.addElement( profile.getHash() );
        Platform.serverLink.send( new Packet( (byte) 6, payload ) );
    }

    /**
     * Success comes back as case 8. Error codes arrive either inside case 8 or as packet types 44
     * to 46.
     */
    public void sendRegistration( ProfileRecord profile )
    {
        Vector payload = profile.packFields( true );
        payload.addElement( new Integer( 13 ) );
        payload.addElement( profile.getHash() );
        Platform.serverLink.send( new Packet( (byte) 8, payload ) );
    }

    /**
     * The packet carries no value. The case 75 reply vector is passed on untouched.
     */
    public void loadVisitors()
    {
        Platform.serverLink.send( new Packet( (byte) 75 ) );
    }

    /**
     * The page is served locally from cities, with no packet sent, when parentId is 0, or when
     * reload is set and parentId names a known room whose own parentId is 0. Otherwise the request
     * goes to the server as packet 35 if reload is set and 12 if not.
     */
    public void loadRooms( int parentId, int offset, boolean reload, int mode )
    {
        Vector data = null;

        // When cities is still null, before restoreSession, data stays null and the request goes
        // to the server.
        if ( parentId == 0 )
        {
            data = cities;
        }
        else if ( reload )
        {
            // For example, with parentId 7 and reload set, if room 7 is known and its parentId is
            // 0, the top-level cities list is shown, not the children of room 7.
            MessageRecord room =
                    (MessageRecord) citiesById.get( new Long( parentId ) );

            if ( room != null && room.parentId == 0 )
            {
                data = cities;
            }
        }

        Vector args = new Vector();
        args.addElement( new Integer( parentId ) );
        args.addElement( new Integer( offset ) );

        if ( data != null )
        {
            // The local path always reports parentId 0 and start 0, whatever parentId and offset
            // were passed.
            midlet.showRooms( 0, data.size(), data, 0, mode );
        }
        else
        {
            Platform.serverLink
                    .send( new Packet( reload ? (byte) 35 : (byte) 12,
                            args ) );
        }
    }

    /**
     * The place id is an Integer and the flag a Boolean, in that order.
     */
    public void enterChat( int placeId, boolean placeChanged )
    {
        Vector args = new Vector();
        args.addElement( new Integer( placeId ) );
        args.addElement( new Boolean( placeChanged ) );
        Platform.serverLink.send( new Packet( (byte) 10, args ) );
    }

    /**
     * The id is sent as a bare Integer, not wrapped in a vector.
     */
    public void leaveChat( int id )
    {
        Platform.serverLink.send( new Packet( (byte) 11, new Integer( id ) ) );
    }

    /**
     * Text that is empty after trimming is dropped without sending. Otherwise the user's own
     * name is prefixed, so "  hi " from a user named "bob" is sent as "bob: hi".
     */
    public void say( int placeId, String text )
    {
        // A null text throws a NullPointerException here. A null state throws on the next step.
        String trimmed = text.trim();

        if ( trimmed.length() == 0 )
        {
            return;
        }

        // state must be set, so this needs a login or registration reply first.
        String fullText = new StringBuffer().append( state.nickname )
                .append( ": " ).append( trimmed ).toString();
        Vector args = new Vector( 2 );
        args.addElement( new Integer( placeId ) );
        args.addElement( fullText );
        Platform.serverLink.send( new Packet( (byte) 9, args ) );
    }

    public void markRead( int id )
    {
        // This runs before the packet and does not mark any entry as opened, so hasUnreadMail
        // still reflects the list as it was. state.letters must be non-null.
        updateUnreadMail();
        Platform.serverLink.send( new Packet( (byte) 15, new Integer( id ) ) );
    }

    /**
     * The server is always told. The local list changes only when removeLocally is set, and then
     * only the first entry with a matching id is removed.
     */
    public void removeLetter( int entryId, boolean removeLocally )
    {
        Platform.serverLink.send( new Packet( (byte) 16, new Integer( entryId ) ) );

        if ( removeLocally )
        {
            // The scan stops at the first match, so a duplicated id leaves later copies in place.
            for ( int i = 0; i < state.letters.size(); i++ )
            {
                if ( ( (MailEntry) state.letters.elementAt( i ) ).id == entryId )
                {
                    state.letters.removeElementAt( i );
                    break;
                }
            }

            // This runs only in the local branch. The server-only path leaves hasUnreadMail as it
            // was.
            updateUnreadMail();
        }
    }

    /**
     * Packet 17 is sent first, then one packet 16 for each entry. removeLocally is false so letters
     * is not changed while it is being enumerated. The list is emptied in one step afterwards.
     */
    public void deleteAll()
    {
        Platform.serverLink.send( new Packet( (byte) 17, null ) );
        // The enumeration walks the live list. This is workable only because removeLetter is
        // called with false and never edits it.
        Enumeration entries = state.letters.elements();

        while ( entries.hasMoreElements() )
        {
            MailEntry entry = (MailEntry) entries.nextElement();
            removeLetter( entry.id, false );
        }

        // With an empty mailbox, only packet 17 is sent and hasUnreadMail becomes false.
        state.letters.removeAllElements();
        updateUnreadMail();
    }

    public void sendLetter( long recipientId, String text )
    {
        // A capacity of 2 matches the two elements added.
        Vector args = new Vector( 2 );
        args.addElement( new Long( recipientId ) );
        args.addElement( text );
        Platform.serverLink.send( new Packet( (byte) 14, args ) );
    }

    /**
     * Same payload as sendLogin but without the number 13 before the hash.
     */
    public void updateProfile( ProfileRecord profile )
    {
        // The reply arrives as case 13, where a null value means the upload failed.
        Vector payload = profile.packFields( true );
        payload.addElement( profile.getHash() );
        Platform.serverLink.send( new Packet( (byte) 13, payload ) );
    }

    /**
     * The id is sent as a bare Integer.
     */
    public void rentRoom( int id )
    {
        Platform.serverLink.send( new Packet( (byte) 18, new Integer( id ) ) );
    }

    public void saveRoomSettings( Place place )
    {
        // The vector comes from place.toVector(true). The reply type 19 rebuilds a Place in
        // onResult.
        Platform.serverLink.send( new Packet( (byte) 19, place.toVector( true ) ) );
    }

    public void searchMessages( long forumId, String query, long authorId )
    {
        Vector args = new Vector();
        // The wire order is forumId, authorId, then query, which differs from the parameter order.
        // The case 66 reply goes to onMessages with true.
        args.addElement( new Long( forumId ) );
        args.addElement( new Long( authorId ) );
        args.addElement( query );
        Platform.serverLink.send( new Packet( (byte) 66, args ) );
    }

    public void searchPeople( Vector vector )
    {
        // The caller's vector is sent as is. The case 20 reply goes to midlet.onPeople.
        Platform.serverLink.send( new Packet( (byte) 20, vector ) );
    }

    /**
     * Uses the same packet type as search, but carries a one-element vector holding only the
     * index.
     */
    public void findOnline( int index )
    {
        Vector args = new Vector();
        args.addElement( new Integer( index ) );
        Platform.serverLink.send( new Packet( (byte) 20, args ) );
    }

    public void searchRooms( String query, boolean global )
    {
        // The reply, case 21, is turned into MessageRecord objects before midlet.onRoomsFound.
        Vector args = new Vector();
        args.addElement( query );
        args.addElement( new Boolean( global ) );
        Platform.serverLink.send( new Packet( (byte) 21, args ) );
    }

    public void kick( long placeId, long personId )
    {
        // The place id is first and the person id second, both as Long.
        Vector args = new Vector();
        args.addElement( new Long( placeId ) );
        args.addElement( new Long( personId ) );
        Platform.serverLink.send( new Packet( (byte) 78, args ) );
    }

    public void sendRoster( Vector vector )
    {
        Platform.serverLink.send( new Packet( (byte) 76, vector ) );
    }

    public void sendBlockList( Vector vector )
    {
        Platform.serverLink.send( new Packet( (byte) 77, vector ) );
    }

    public void onResult( Packet response )
    {
        // Runs before every reply, including the ones the switch ignores.
        Platform.collectGarbage();

        // Any exception from an unexpected value shape, such as a ClassCastException or a null
        // state, is caught below. The reply is then dropped with no midlet callback. Types with no
        // case do nothing.
        try
        {
            switch ( response.type )
            {
                case 26:
                {
                    // The link is marked disconnected before the midlet is told, so the midlet
                    // already sees the link as down.
                    Platform.serverLink.setConnected( false );
                    midlet.onConnectionError();
                    return;
                }

                case 38:
                {
                    restoreSession( (Vector) response.value );
                    return;
                }

                case 75:
                {
                    midlet.onVisitors( (Vector) response.value );
                    return;
                }

                case 51:
                {
                    // Each element is a field vector for one profile. The result keeps server
                    // order and is flagged false, unlike case 82.
                    int count = ( (Vector) response.value ).size();
                    Vector result = new Vector();

                    for ( int i = 0; i < count; i++ )
                    {
                        ProfileRecord record = new ProfileRecord();
                        Vector fields = (Vector) ( (Vector) response.value ).elementAt( i );
                        record.readFields( fields );
                        result.addElement( record );
                    }

                    midlet.onLeaders( result, false );
                    return;
                }

                case 4:
                {
                    // The reply is answered at once with an empty packet 4 through sendDirect, not
                    // the send used elsewhere.
                    Packet ack = new Packet( (byte) 4, null );
                    Platform.serverLink.sendDirect( ack, true );
                    return;
                }

                case 78:
                {
                    midlet.onKicked();
                    return;
                }

                case 12:
                {
                    // Layout: parentId (Integer), mode (Byte), start, length, and the room
                    // list as the last element. A null room list is shown as an empty result.
                    int parentId = ( (Integer) ( (Vector) response.value ).firstElement() ).intValue();
                    byte mode =
                            ( (Byte) ( (Vector) response.value )
                                    .elementAt( 1 ) ).byteValue();
                    int start =
                            ( (Integer) ( (Vector) response.value ).elementAt( 2 ) ).intValue();
                    int length =
                            ( (Integer) ( (Vector) response.value ).elementAt( 3 ) ).intValue();
                    // The room list is read with lastElement, so with the five-element layout it
                    // is index 4.
                    Vector rooms = (Vector) ( (Vector) response.value ).lastElement();

                    if ( rooms == null )
                    {
                        rooms = new Vector();
                    }

                    midlet.showRooms( start, length, toRooms( rooms ),
                            parentId, mode );
                    return;
                }

                case 6:
                {
                    // A Vector value means success, holding the profile fields first and its letters
                    // last. Any other value means the login failed.
                    if ( response.value instanceof Vector )
                    {
                        // A fresh object replaces any earlier state instead of updating it.
                        state = new ProfileRecord();
                        state.readFields(
                                (Vector) ( (Vector) response.value )
                                        .firstElement() );
                        state
                                .readLetters( (Vector) ( (Vector) response.value ).lastElement() );
                        // Needs readLetters to have left state.letters non-null, since
                        // updateUnreadMail walks it.
                        updateUnreadMail();
                        midlet.cancelRegistration( state );
                    }
                    else
                    {
                        midlet.onLoginFailed();
                    }

                    return;
                }

                case 8:
                {
                    // A non-Vector value is expected to be an Integer code and is passed to
                    // onRegisterError.
                    if ( response.value instanceof Vector )
                    {
                        state = new ProfileRecord();
                        state.readFields(
                                (Vector) ( (Vector) response.value )
                                        .firstElement() );
                        state
                                .readLetters( (Vector) ( (Vector) response.value ).lastElement() );
                        updateUnreadMail();
                        midlet.onRegistered( state );
                    }
                    else
                    {
                        // A value that is neither a Vector nor an Integer throws here and is
                        // swallowed by the outer catch.
                        midlet.onRegisterError( ( (Integer) response.value ).intValue() );
                    }

                    return;
                }

                case 9:
                {
                    Platform.reset( 2000 );
                    // Layout: sender id (Long), avatar (Integer), place id (Integer), and the text
                    // as the last element.
                    long senderId = ( (Long) ( (Vector) response.value ).firstElement() ).longValue();
                    int avatar =
                            ( (Integer) ( (Vector) response.value ).elementAt( 1 ) ).intValue();
                    int placeId =
                            ( (Integer) ( (Vector) response.value ).elementAt( 2 ) ).intValue();
                    String text = (String) ( (Vector) response.value ).lastElement();
                    midlet.onChatMessage( senderId, avatar, placeId, text );
                    return;
                }

                case 18:
                {
                    // Updates the existing state object in place, so this throws if no login or
                    // registration reply has arrived yet.
                    state.readFields( (Vector) response.value );
                    midlet.showSettings();
                    return;
                }

                case 19:
                {
                    Platform.reset( 2000 );
                    Place place = new Place();
                    place.readFrom( (Vector) response.value );
                    int placeId = place.id;

                    // The owner object is updated in place, so existing references to it see the
                    // change. Cases 33 and 56 instead make currentPlace and the owner the same
                    // object.
                    if ( state.ownRoom != null && state.ownRoom.id == placeId )
                    {
                        state.ownRoom.copyFrom( place );
                    }

                    // currentPlace is replaced even when the changed place is not the one that was
                    // being shown.
                    currentPlace = place;
                    midlet.onRoomChanged( placeId, place );
                    return;
                }

                case 33:
                {
                    currentPlace = new Place();
                    currentPlace.readFrom( (Vector) response.value );

                    if ( state.ownRoom != null
                            && state.ownRoom.id == currentPlace.id )
                    {
                        // Sharing the object means later edits through currentPlace, such as case
                        // 10 adding people, also appear in state.ownRoom.
                        state.ownRoom = currentPlace;
                    }

                    // Case 56 parses the same way and differs only in calling setChatPlace.
                    midlet.openPlace( currentPlace );
                    return;
                }

                case 56:
                {
                    currentPlace = new Place();
                    currentPlace.readFrom( (Vector) response.value );

                    if ( state.ownRoom != null
                            && state.ownRoom.id == currentPlace.id )
                    {
                        state.ownRoom = currentPlace;
                    }

                    midlet.setChatPlace( currentPlace );
                    return;
                }

                case 80:
                {
                    // Case 81 later passes midlet.resultsPage as its back target, so it is
                    // non-null there only if a case 80 reply came first.
                    midlet.resultsPage =
                            new ResultsPage( midlet, DrameRoMidlet.currentScreen, (Vector) response.value );
                    return;
                }

                case 81:
                {
                    Vector data = (Vector) response.value;
                    ListScreen screen = new ListScreen( midlet );
                    // Only String parts of the first inner vector are kept, joined with no
                    // separator. For example, ["a", 5, "b"] becomes "ab".
                    Enumeration components =
                            ( (Vector) data.elementAt( 0 ) ).elements();
                    StringBuffer combined = new StringBuffer();

                    while ( components.hasMoreElements() )
                    {
                        Object part = components.nextElement();

                        if ( part instanceof String )
                        {
                            combined.append( part.toString() );
                        }
                    }

                    screen.open( "Результаты поиска", new String( combined ), 2, null,
                            midlet.resultsPage );
                    return;
                }

                case 84:
                {
                    // The screen returned by hideProgress becomes the back target of whichever
                    // viewer is opened.
                    Displayable previous = midlet.hideProgress();
                    Vector data = (Vector) response.value;

                    // More than two elements opens a choice form. Otherwise element 0 is the title
                    // and element 1 the image bytes.
                    if ( data.size() > 2 )
                    {
                        GiftForm pick = new GiftForm( midlet, previous, data );
                        midlet.showScreen( pick );
                        return;
                    }

                    new MessageView( midlet );
                    byte[] imageData = (byte[]) data.elementAt( 1 );

                    // Bytes that cannot be decoded make createImage throw. The outer catch then
                    // swallows it after the progress screen has been hidden.
                    Image image = Image.createImage( imageData, 0, imageData.length );

                    ImageViewer imageViewer = new ImageViewer( midlet );
                    imageViewer.showPage( image, data.elementAt( 0 ).toString(),
                            0, 0, previous );
                    return;
                }

                case 86:
                {
                    GiftListScreen screen = new GiftListScreen( midlet );
                    screen.previousScreen = midlet.hideProgress();
                    screen.addCommand( DrameRoMidlet.backAlt );
                    screen.addCommand( DrameRoMidlet.viewGift );
                    Enumeration elements =
                            ( (Vector) response.value ).elements();

                    while ( elements.hasMoreElements() )
                    {
                        // Each element is shown by its toString, with -1 passed as the second
                        // argument.
                        screen.addMessage( elements.nextElement().toString(), -1 );
                    }

                    screen.open();
                    return;
                }

                case 31:
                case 32:
                {
                    Slot notice = new Slot();
                    // Type 31 gives kind 3 and type 32 gives kind 4.
                    notice.kind = response.type == 31 ? 3 : 4;
                    // A new target object is built for every reply. queueNotice compares targets
                    // by identity, so repeated replies about the same person are all queued.
                    notice.target = new StoredMessage();
                    notice.target.readFields( (Vector) response.value );
                    queueNotice( notice );
                    return;
                }

                case 13:
                {
                    if ( response.value == null )
                    {
                        midlet.onProfileUploadError();
                    }
                    else
                    {
                        StoredMessage person = new StoredMessage();
                        person.readFields( (Vector) response.value );
                        midlet.onPersonUpdated( person );
                    }

                    return;
                }

                case 20:
                {
                    midlet.onPeople( (Vector) response.value );
                    return;
                }

                case 27:
                {
                    Platform.reset( 2000 );
                    Platform.vibrate( 0, 2000 );
                    StoredMessage inviter = new StoredMessage();
                    // The inviter's fields are the first element of the value. Repeated
                    // invitations from the same person are all kept.
                    inviter.readFields( (Vector) ( (Vector) response.value ).elementAt( 0 ) );
                    addInvitation( inviter );
                    return;
                }

                case 29:
                {
                    updateOnline( (Long) response.value, false );
                    return;
                }

                case 28:
                {
                    updateOnline( (Long) response.value, true );
                    return;
                }

                case 14:
                {
                    Platform.reset( 2000 );
                    Platform.vibrate( 0, 500 );
                    StoredMessage sender = new StoredMessage();
                    sender.readFields( (Vector) ( (Vector) response.value ).firstElement() );
                    // The value holds the sender's fields first and the letter fields last.
                    MailEntry entry = MailEntry.readFrom( (Vector) ( (Vector) response.value ).lastElement() );
                    entry.sender = sender;

                    if ( state.letters == null )
                    {
                        state.letters = new Vector();
                    }

                    // The new letter goes to the front, so the list stays newest first.
                    state.letters.insertElementAt( entry, 0 );
                    int maxSize = 20;
                    int size = state.letters.size();

                    // Only one entry is trimmed per letter. Starting from 20 entries, inserting
                    // makes 21 and the oldest is dropped back to 20. A list that was already
                    // longer shrinks by only one.
                    if ( size > maxSize )
                    {
                        state.letters.removeElementAt( size - 1 );
                    }

                    updateUnreadMail();
                    midlet.refreshMailbox();
                    return;
                }

                case 40:
                {
                    midlet.showMessage( "Ошибка загрузки картинки.\nНеверный формат файла." );
                    return;
                }

                case 34:
                {
                    ProfileRecord profile = new ProfileRecord();
                    profile.readFields( (Vector) response.value );
                    midlet.showPlayer( profile );
                    return;
                }

                case 21:
                {
                    // Each element is a field vector for one room, read in server order.
                    int count = ( (Vector) response.value ).size();
                    Vector rooms = new Vector();

                    for ( int i = 0; i < count; i++ )
                    {
                        MessageRecord room = new MessageRecord();
                        room.readFrom( (Vector) ( (Vector) response.value ).elementAt( i ) );
                        rooms.addElement( room );
                    }

                    midlet.onRoomsFound( rooms );
                    return;
                }

                case 41:
                {
                    midlet.onPhoto( (Vector) response.value );
                    return;
                }

                case 60:
                {
                    midlet.onTopics( (Vector) response.value );
                    return;
                }

                case 50:
                {
                    midlet.onTopRooms( toRooms( (Vector) response.value ) );
                    return;
                }

                case 43:
                {
                    // Set locally when the reply arrives, without reading any value from it.
                    state.hasPhoto = true;
                    midlet.onPhotoUploaded();
                    return;
                }

                case 61:
                {
                    midlet.onMessages( (Vector) response.value, false );
                    return;
                }

                case 66:
                {
                    midlet.onMessages( (Vector) response.value, true );
                    return;
                }

                case 64:
                case 65:
                {
                    midlet.onResidents( (Vector) response.value );
                    return;
                }

                case 82:
                {
                    // Same conversion as case 51, but reported with true.
                    Vector vector = (Vector) response.value;
                    Vector result = new Vector();

                    for ( int i = 0; i < vector.size(); i++ )
                    {
                        ProfileRecord record = new ProfileRecord();
                        record.readFields( (Vector) vector.elementAt( i ) );
                        result.addElement( record );
                    }

                    midlet.onLeaders( result, true );
                    return;
                }

                case 79:
                {
                    midlet.showNews( (String) response.value );
                    return;
                }

                case 62:
                {
                    midlet.onTopicCreated( (Vector) response.value );
                    return;
                }

                case 45:
                case 46:
                case 44:
                {
                    // The packet type itself becomes the error code, so 44, 45 and 46 reach the
                    // same handler that case 8 feeds with server codes.
                    midlet.onRegisterError( response.type );
                    return;
                }

                case 10:
                {
                    // Layout: the place id (Integer) first and the person's fields at index 1.
                    int placeId = ( (Integer) ( (Vector) response.value ).firstElement() ).intValue();
                    StoredMessage person = new StoredMessage();
                    person.readFields( (Vector) ( (Vector) response.value ).elementAt( 1 ) );

                    // The person is stored in currentPlace only when it is the place being shown.
                    // A notice of kind 2 is queued only when the place is state.owner and the
                    // person is not the user.
                    if ( currentPlace.id == placeId )
                    {
                        // put replaces any entry with the same id, so a repeated join does not add
                        // a duplicate.
                        currentPlace.people.put( new Long( person.id ), person );
                    }

                    if ( state.ownRoom != null
                            && state.id != person.id
                            && state.ownRoom.id == placeId )
                    {
                        Slot notice = new Slot();
                        notice.target = person;
                        notice.kind = 2;
                        queueNotice( notice );
                    }

                    return;
                }

                case 11:
                {
                    // Same layout as case 10, except that the person's fields are read from the
                    // last element.
                    int placeId = ( (Integer) ( (Vector) response.value ).firstElement() ).intValue();
                    StoredMessage person = new StoredMessage();
                    person.readFields( (Vector) ( (Vector) response.value ).lastElement() );

                    // Removal is by person id and only from the place being shown. The pending
                    // notice queue is left unchanged.
                    if ( currentPlace.id == placeId )
                    {
                        currentPlace.people.remove( new Long( person.id ) );
                    }

                    return;
                }

                case 90:
                {
                    // The shown price is the server value multiplied by AppConfig.betPrice.
                    // When the product is 0 or less, nothing is shown. For example, a value of 5
                    // with betPrice 3 shows 15.
                    leaderPrice = ( (Integer) response.value ).intValue() * AppConfig.betPrice;
                    // Stored on the midlet so that both onYes and onNo can return to it.
                    midlet.previousScreen = midlet.hideProgress();
                    ListScreen screen = new ListScreen( midlet );

                    // When the product is not above 0, the progress screen is still hidden, but no
                    // screen is opened here.
                    if ( leaderPrice > 0 )
                    {

                        screen.setResultCallback( new ItemCallback()
                        {
                            public void onYes()
                            {
                                // Both branches send packet 90 with the user's id. Only the
                                // non-PeopleList branch adds to bidCount and uses the toLeaders
                                // command instead of leaders.
                                if ( midlet.previousScreen instanceof PeopleList )
                                {
                                    Platform.serverLink.send( new Packet( (byte) 90,
                                            new Long( state.id ) ) );
                                    midlet.handleCommand( DrameRoMidlet.leaders,
                                            midlet.previousScreen );
                                }
                                else
                                {
                                    Platform.serverLink.send( new Packet( (byte) 90,
                                            new Long( state.id ) ) );
                                    // Dividing by betPrice takes the price back to the server
                                    // value. With 5 and 3, bidCount grows by 5, not 15. This runs
                                    // only when leaderPrice is above 0, so betPrice is not 0
                                    // here.
                                    state.bidCount += leaderPrice / AppConfig.betPrice;
                                    midlet.handleCommand( DrameRoMidlet.toLeaders,
                                            midlet.previousScreen );
                                }
                            }

                            public void onNo()
                            {
                                // Declining sends nothing and just restores the saved screen.
                                midlet.showScreen( midlet.previousScreen );
                            }
                        } );

                        // The prompt embeds leaderPrice, so with 5 and 3 it shows 15.
                        String message =
                                new StringBuffer().append( "Стать лидером стоит " )
                                        .append( leaderPrice ).append( ' ' )
                                        .append( "реал" )
                                        .append( "\nВы согласны?" )
                                        .toString();
                        screen.open( "Лидеры", message, 4, screen.resultCallback, DrameRoMidlet.currentScreen );
                    }

                    return;
                }
            }
        }
        catch ( Exception e )
        {
            // The error is only printed. No state is rolled back, so a partially parsed reply may
            // leave fields half updated.
            e.printStackTrace();
        }
    }

    /**
     * Reads a flat vector in a fixed order: sessionId, onlineCount, owner fields or null, room count,
     * then three elements per room, then status text, tags and betPrice. state must already
     * exist when the owner fields are present.
     */
    public void restoreSession( Vector vector )
    {
        // Set before any parsing, so a malformed vector still leaves loaded true. That vector
        // throws into onResult's catch and onLoggedIn is not called.
        loaded = true;
        int index = 0;
        sessionId = ( (Integer) vector.elementAt( index++ ) ).intValue();
        onlineCount = ( (Integer) vector.elementAt( index++ ) ).intValue();
        // A null owner leaves any existing state.ownRoom untouched; it is not cleared.
        Vector owner = (Vector) vector.elementAt( index++ );

        if ( owner != null )
        {
            state.ownRoom = new Place();
            state.ownRoom.readFrom( owner );
        }

        // Each room takes three slots: fields, an Integer timestamp, and one more element that is
        // skipped. Two rooms consume six elements after the count.
        int roomCount = ( (Integer) vector.elementAt( index++ ) ).intValue();
        // Only cities is rebuilt. citiesById keeps rooms from earlier sessions.
        cities = new Vector();

        for ( int i = 0; i < roomCount; i++ )
        {
            MessageRecord room = new MessageRecord();
            room.readFrom( (Vector) vector.elementAt( index++ ) );
            cities.addElement( room );
            // Rooms are kept both in order in cities and by id in citiesById. A later
            // duplicate id replaces the earlier one in the table only.
            citiesById.put( new Long( room.id ), room );
            room.timestamp = ( (Integer) vector.elementAt( index++ ) ).intValue();
            // Advances past the third slot of the room without reading it.
            index++;
        }

        statusText = (String) vector.elementAt( index++ );
        tags = (Vector) vector.elementAt( index++ );
        // This global is the multiplier that case 90 uses for the leader price.
        AppConfig.betPrice = ( (Integer) vector.elementAt( index++ ) ).intValue();
        midlet.onLoggedIn();
    }

    /**
     * The online flag is set or cleared in currentPlace.rooms, state.enemies and state.friends,
     * wherever the id is present. A friend coming online also queues a notice of
     * kind 1.
     */
    public void updateOnline( Long personId, boolean online )
    {
        // The user's own status change does not affect the count.
        if ( personId.longValue() != state.id )
        {
            if ( online )
            {
                onlineCount++;
            }
            else
            {
                onlineCount--;
            }

            // For example, with a count of 1 an offline event makes 0, which is reset to 1.
            if ( onlineCount <= 0 )
            {
                onlineCount = 1;
            }
        }

        // A throwaway record exists only to carry the id into setOnline, which looks people up by
        // id.
        ProfileRecord record = new ProfileRecord();
        record.id = personId.longValue();

        if ( currentPlace != null )
        {
            setOnline( currentPlace.people, record, online );
        }

        // setOnline tolerates null tables. The friends lookup below does not, when online is true
        // and the id is not 1.
        setOnline( state.enemies, record, online );
        setOnline( state.friends, record, online );

        if ( record.id != 1L )
        {
            if ( online
                    && state.friends.containsKey( new Long( record.id ) ) )
            {
                Slot notice = new Slot();
                // The target is the stored friend object, so repeated online events reuse it.
                // queueNotice then suppresses a second notice while the first is still pending.
                notice.target = (StoredMessage) state.friends.get( new Long( record.id ) );
                notice.kind = 1;
                queueNotice( notice );
            }
        }
    }

    /**
     * An notice is skipped when one with the same target object and the same index is already
     * queued. Targets are compared by identity, not by id. New notices go to the front, so the
     * newest is first.
     */
    public void queueNotice( Slot notice )
    {
        // Linear scan, so the cost grows with the number of pending notices.
        boolean found = false;

        for ( int i = 0; i < pendingNotices.size(); i++ )
        {
            Slot existing = (Slot) pendingNotices.elementAt( i );

            if ( existing.target == notice.target
                    && existing.kind == notice.kind )
            {
                found = true;
                break;
            }
        }

        if ( !found )
        {
            // Inserting at 0 shifts every existing element by one.
            pendingNotices.insertElementAt( notice, 0 );
        }
    }

    public void setOnline( Hashtable table, StoredMessage person, boolean online )
    {
        if ( table != null )
        {
            // Keys must be Long. Absent ids are ignored and nothing is inserted.
            StoredMessage found = (StoredMessage) table.get( new Long( person.id ) );

            if ( found != null )
            {
                found.online = online;
            }
        }
    }

    /**
     * A cancel is handled exactly like a connection error.
     */
    public void onCancel()
    {
        midlet.onConnectionError();
    }

    public void addInvitation( StoredMessage inviter )
    {
        // No check for an existing invitation from the same person.
        invitations.insertElementAt( inviter, 0 );
    }

    public void loadMap( int placeId )
    {
        // The owned room is checked first and served without a request. It also becomes
        // currentPlace.
        if ( state.ownRoom != null && placeId == state.ownRoom.id )
        {
            currentPlace = state.ownRoom;
            midlet.openPlace( state.ownRoom );
        }
        else if ( currentPlace != null && placeId == currentPlace.id )
        {
            // Reopens the place already held, again without a request.
            midlet.openPlace( currentPlace );
        }
        else
        {
            // Any other id triggers packet 33. Its reply replaces currentPlace and opens it.
            Platform.serverLink
                    .send( new Packet( (byte) 33, new Integer( placeId ) ) );
        }
    }

    public void loadTopPlayers( byte kind )
    {
        // Only kind 1 sets topGirlsShown. The kind is sent to the server whatever its value.
        topGirlsShown = kind == 1;
        Platform.serverLink.send( new Packet( (byte) 51, new Byte( kind ) ) );
    }

    public void loadTopRooms( boolean topChats )
    {
        // The reply, case 50, is converted by toRooms before midlet.onTopRooms.
        Platform.serverLink.send( new Packet( (byte) 50, new Boolean( topChats ) ) );
    }

    public void loadProfile( long id )
    {
        // The case 34 reply builds a new ProfileRecord rather than touching state.
        Platform.serverLink.send( new Packet( (byte) 34, new Long( id ) ) );
    }

    /**
     * The platform name is sent as packet 47, always followed by an empty packet 74.
     */
    public void setPlatform( String platform )
    {
        Platform.serverLink.send( new Packet( (byte) 47, platform ) );
        // Packet 74 carries no value.
        Platform.serverLink.send( new Packet( (byte) 74 ) );
    }

    public void loadRoomPhotoAlbum( long roomId )
    {
        Platform.serverLink.send( new Packet( (byte) 73, new Long( roomId ) ) );
    }

    public void loadPhotoAlbum( long userId )
    {
        Platform.serverLink.send( new Packet( (byte) 72, new Long( userId ) ) );
    }

    public void loadNextPhoto( boolean next )
    {
        // Packet 70 asks for the next photo and 71 for the previous one. Neither carries a value.
        Platform.serverLink.send( new Packet( next ? (byte) 70 : (byte) 71 ) );
    }

    public void loadPhoto( long userId )
    {
        Platform.serverLink.send( new Packet( (byte) 49, new Long( userId ) ) );
    }

    public void invite( long id )
    {
        // The same type number arrives in onResult as an incoming invitation.
        Platform.serverLink.send( new Packet( (byte) 27, new Long( id ) ) );
    }

    public void addFriend( long id )
    {
        // Types 31 and 32 are also the reply types that onResult turns into notices of kinds 3 and
        // 4.
        Platform.serverLink.send( new Packet( (byte) 31, new Long( id ) ) );
    }

    public void addEnemy( long id )
    {
        Platform.serverLink.send( new Packet( (byte) 32, new Long( id ) ) );
    }

    public void removeFriend( long id )
    {
        // The local state.friends and state.enemies tables are not changed by either removal.
        Platform.serverLink.send( new Packet( (byte) 36, new Long( id ) ) );
    }

    public void removeEnemy( long id )
    {
        Platform.serverLink.send( new Packet( (byte) 37, new Long( id ) ) );
    }

    public void loadNews()
    {
        Platform.serverLink.send( new Packet( (byte) 79 ) );
    }

    public void sendKickUser( long userId )
    {
        // Kick uses 55 and ban uses 54. Both send only the user id.
        Platform.serverLink.send( new Packet( (byte) 55, new Long( userId ) ) );
    }

    public void sendBanUser( long userId )
    {
        Platform.serverLink.send( new Packet( (byte) 54, new Long( userId ) ) );
    }

    public void saveFavorite( long roomId )
    {
        // Save uses 52 and remove uses 53, each with the room id as a Long.
        Platform.serverLink.send( new Packet( (byte) 52, new Long( roomId ) ) );
    }

    public void removeFavorite( long roomId )
    {
        Platform.serverLink.send( new Packet( (byte) 53, new Long( roomId ) ) );
    }

    /**
     * True when any item in state.letters is unread. state.letters must be non-null here; case 14
     * creates it when it is missing.
     */
    public void updateUnreadMail()
    {
        // Cleared first, so an empty list yields false.
        hasUnreadMail = false;

        for ( int i = 0; i < state.letters.size(); i++ )
        {
            if ( !( (MailEntry) state.letters.elementAt( i ) ).opened )
            {
                hasUnreadMail = true;
                // Stops at the first unopened letter. Later entries are not inspected.
                break;
            }
        }
    }

    /**
     * Every element must be a field Vector for one room. The result keeps the input order.
     */
    public Vector toRooms( Vector vector )
    {
        Vector rooms = new Vector();
        // A null input throws here. Case 12 avoids that by substituting an empty vector. An empty
        // input gives an empty result.
        Enumeration items = vector.elements();

        while ( items.hasMoreElements() )
        {
            Vector data = (Vector) items.nextElement();
            MessageRecord room = new MessageRecord();
            room.readFrom( data );
            rooms.addElement( room );
        }

        return rooms;
    }
}
