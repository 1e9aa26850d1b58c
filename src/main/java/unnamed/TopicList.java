/*
 * Shows one page of forum or diary posts as a chat-style list. showMessages stores the page's
 * posts and sets paging and action commands from the page position and forum settings. It then
 * fills one row per post and selects the last-read post. Rows and the topics vector must stay in
 * the same order, because the selected row indexes the vector. An empty page opens a dialog, and
 * onYes and onNo handle its answer.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;

import dramero.DrameRoMidlet;

public class TopicList extends ChatScreen
			implements Describable, ItemCallback
{
	private Vector topics;
	public Place forum;
	public boolean isDiary;
	public long firstIndex;

	/**
	 * When a page is shown, the post with this id is selected and kept in lastReadMessage. Both
	 * fields are static, so every instance shares them.
	 */
	public static int lastReadId;
	public static ForumPost lastReadMessage;

	public TopicList(DrameRoMidlet m)
	{
		super(m, "Темы", 0);

		icons = DrameRoMidlet.userIconSmall;
		setCommandListener(this);
	}

	public String getDescription()
	{
		return "Окно форума.\nВыберите тему чтобы"+
			" прочитать оставленные в теме сообщения"+
			" или создайте свою.";
	}

	/**
	 * With save set, the post is also stored in topics: with atFront set it goes to the front,
	 * otherwise to the end, so list rows and stored posts stay in step.
	 */
	public void addMessage(ForumPost message,
				boolean save, boolean atFront)
	{
		if(save)
		{
			if(atFront)
				topics.insertElementAt(message, 0);
			else
				topics.addElement(message);
		}

		String author =
			message.author.nickname + "(" + message.status + ")";
		insertMessage(message.text + " | "+ author +
					" | "+ message.date, message.author.avatar, atFront);
	}

	/**
	 * Assumes row i of the list matches topics element i; fails if the list and the vector
	 * differ in length.
	 */
	public ForumPost getSelectedTopic()
	{
		return (ForumPost)topics.elementAt(getSelectedIndex());
	}

	public void showMessages(long firstIndex, long totalCount,
			Vector history, Displayable backScreen, Place forum)
	{
		topics = history;
		this.firstIndex = firstIndex;
		this.forum = forum;
		returnScreen = backScreen;

		removeCommand(DrameRoMidlet.nextPage20);
		removeCommand(DrameRoMidlet.prevPage20);
		// With firstIndex 20, 20 posts and a total of 45, both previous and next are offered; with
		// a total of 40, only previous is.
		if(firstIndex > 0)
			addCommand(DrameRoMidlet.prevPage20);
		if((firstIndex+history.size()) < totalCount)
			addCommand(DrameRoMidlet.nextPage20);

		// isDiary changes the title and, together with isOpen, decides whether newTopic is
		// offered.
		isDiary = forum.owner.id != 1 && RoomListScreen.viewMode == 3;

		// The forum's owner may always add a topic; others may only in an open forum that is not a
		// diary.
		if((!isDiary && forum.isOpen) || forum.owner.id == midlet.controller.state.id)
			addCommand(DrameRoMidlet.newTopic);

		addCommand(DrameRoMidlet.search);
		addCommand(DrameRoMidlet.select);
		addCommand(DrameRoMidlet.refresh);
		addCommand(DrameRoMidlet.toStart);
		addCommand(DrameRoMidlet.backAlt);
		addCommand(DrameRoMidlet.profile);
		// From here on the midlet handles this screen's commands, replacing the listener set in
		// the constructor.
		setCommandListener(midlet);

		applyTheme(this);

		// For firstIndex 0, 20 posts and a total of 45, the title ends "(0-20)45".
		setTitle(forum.prefix + forum.title + " | "+ (isDiary ?
				"Дневник" : "Форум") +"("+ firstIndex +"-"+
				(firstIndex + history.size()) +")"+ totalCount);
		// Rows are rebuilt from history without saving, because topics already refers to history.
		clearMessages();
		Enumeration en = history.elements();
		int i=0;
		while(en.hasMoreElements())
		{
			i++;
			ForumPost post = (ForumPost)en.nextElement();
			addMessage(post, false, false);

			// i is incremented before use, so the post's row is i - 1.
			if(post.id == lastReadId)
			{
				setSelectedIndex(i - 1, true);
				lastReadMessage = post;
			}
		}
		super.open();

		if(history.size() == 0)
		{
			// Only the first page of an open forum offers to create a topic. Passing this as the
			// callback routes the answer to onYes or onNo.
			if(forum.isOpen && firstIndex == 0)
			{
				ListScreen list = new ListScreen(midlet);
				list.open("Вопрос", "В форуме нет сообщений. Хотите создать новую тему?",
					 4,
					 this, null);
			}
			else
			{
				ListScreen list = new ListScreen(midlet);
				list.open("Информация", "В форуме нет сообщений. Заходите позже.",
					 2, null, returnScreen);
			}
		}
	}

	/**
	 * View modes not listed leave backgroundColor unchanged.
	 */
	public static void applyTheme(CanvasScreen screen)
	{
		// Modes 1 and 2 share the same green.
		if(RoomListScreen.viewMode == 1)
			screen.backgroundColor=0x88AA22;
		else if(RoomListScreen.viewMode == 3)
			screen.backgroundColor=0xFAF446;
		else if(RoomListScreen.viewMode == -1)
			screen.backgroundColor=0xF95AEC;
		else if(RoomListScreen.viewMode == 2)
			screen.backgroundColor=0x88AA22;
		else if(RoomListScreen.viewMode == -2)
			screen.backgroundColor=0x369DFF;
	}

	public void onYes()
	{
		// Answering yes acts as if the say command were issued from this screen.
		midlet.commandAction(DrameRoMidlet.say, this);
	}

	public void onNo()
	{
		midlet.showScreen(returnScreen);
	}
}
