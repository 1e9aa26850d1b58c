/*
 * Builds one screen that serves as a people-search form, a login form, a registration form or a
 * profile editor, depending on the mode given to the constructor. buildForm creates the items,
 * shows the ones that suit the mode and adds that mode's commands. commandAction handles the
 * commands of both this form and a secondary interests form, and passes the rest to the midlet. In
 * profile modes, fillFields copies a ProfileRecord into the items and fillProfile copies it back.
 * In search mode, collectData packs the criteria into a Vector, which saveState and loadState
 * store and restore in that same element order. A registration form is made with MODE_REGISTER and
 * then opened with open(true, null, true).
 */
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
        // Search and login are checked before registering, so the registration text appears only
        // on a form whose mode has become MODE_EDIT.
        if(mode == MODE_SEARCH)
            return "Укажите критерии поиска интересующих Вас людей и выберите \"Искать\"";
        if(mode == MODE_LOGIN)
            return "Укажите Ваши псевдоним и пароль и выберите \"Вход\".\nЕсли Вы ещё не зарегистрированы, выберите \"Регистрация\"";
        if(registering)
            return "Регистрация под новым псевдонимом.\nВыберите себе уникальный псевдоним и любой пароль, укажите их и выберите \"Далее\".";
        else
            return "Личные данные.\nВведите или измените свои личные данные и выберите \"Cохранить\". Личные данные необязательны для заполнения, но помогут другим пользователям найти в Вас друга по интересам.";
    }

    public ProfileForm(DrameRoMidlet midlet, int initialMode)
    {
        super("Личные данные");
        // mode and drameRo must be set before buildForm runs, because it branches on mode and, in
        // login mode, reads the stored login through drameRo.
        mode = initialMode;
        drameRo = midlet;
        buildForm();
    }

    public boolean isRememberPasswordChecked()
    {
        // rememberPassword is only created in login mode, so this is only usable on a login form.
        return rememberPassword.isSelected(0);
    }

    public void buildForm()
    {
        // Only search and login get a title here. Edit keeps the constructor's title. Register is
        // turned into edit with registering set, so every later mode check sees MODE_EDIT.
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
        // Nickname and password are created in every mode, even search, which shows only the
        // nickname.
        nickname = new TextField("Псевдоним*", "", 25, TextField.ANY);
        password = new TextField("Пароль*", "", 25, TextField.PASSWORD);
        nickname.setString("");
        if(mode == MODE_LOGIN)
        {
            StoredMessage savedLogin = drameRo.readProfile();
            // A null result means nothing was saved, and the nickname stays empty.
            if(savedLogin != null)
            {
                // The nickname and password are cut to 25 characters before they reach the
                // 25-character nickname and password fields.
                if(savedLogin.nickname.length() > 25)
                    savedLogin.nickname = savedLogin.nickname.substring(0, 25);
                if(savedLogin.password.length() > 25)
                    savedLogin.password = savedLogin.password.substring(0, 25);
                nickname.setString(savedLogin.nickname);
                password.setString(savedLogin.password);
            } else
            {
                nickname.setString("");
            }
            rememberPassword = new ChoiceGroup("", ChoiceGroup.MULTIPLE, new String[] {
                "запомнить пароль"
            }, null);
            // The remember-password box starts ticked.
            rememberPassword.setSelectedIndex(0, true);
        }
        // repeatPassword allows 25 characters, as password does, so validate can compare them.
        repeatPassword = new TextField("Ещё раз пароль*", "", 25, TextField.PASSWORD);
        fullName = new TextField("ФИО", "", 255, TextField.ANY);
        email = new TextField("Электропочта", "", 255, TextField.EMAILADDR);
        phone = new TextField("Телефон", "", 255, TextField.ANY);
        // Gender is exclusive in profile and login modes, so one sex is chosen. In search it is
        // multiple, so none, one or both may be ticked, and collectData encodes each case.
        gender = new ChoiceGroup("Пол", mode != MODE_SEARCH ? ChoiceGroup.EXCLUSIVE : ChoiceGroup.MULTIPLE);
        gender.append("Мужской", null);
        gender.append("Женский", null);
        // Each branch creates only its own mode's items and leaves the others null. So collectData
        // and loadState suit search forms, and fillFields and fillProfile suit edit forms.
        if(mode == MODE_SEARCH)
        {
            about = new TextField("Прописка", "", 255, TextField.ANY);
            ageFrom = new TextField("Возраст от (лет)", "", 3, TextField.NUMERIC);
            ageTo = new TextField("До (лет)", "", 3, TextField.NUMERIC);
            online = new ChoiceGroup("", ChoiceGroup.MULTIPLE, new String[] {
                "В сети"
            }, null);
            inRoom = new ChoiceGroup("", ChoiceGroup.MULTIPLE, new String[] {
                "С комнатой"
            }, null);
            inChat = new ChoiceGroup("", ChoiceGroup.MULTIPLE, new String[] {
                "В чате"
            }, null);
            withPhoto = new ChoiceGroup("", ChoiceGroup.MULTIPLE, new String[] {
                "С фото"
            }, null);
            withAlbums = new ChoiceGroup("", ChoiceGroup.MULTIPLE, new String[] {
                "С фотогалереей"
            }, null);
            searchIn = new ChoiceGroup("В поиске", ChoiceGroup.MULTIPLE, Texts.friendForms, null);
            occupation = new TextField("Род занятий", "", 255, TextField.ANY);
        } else
        {
            birthDate = new DateField("Дата рождения", DateField.DATE);
            // A profile form's birth date starts at time 0 until fillFields replaces it.
            birthDate.setDate(new Date(0L));
            occupation = new TextField("Род занятий", "", 255, TextField.ANY);
            selfPortrait = new TextField("Автопортрет", "", 255, TextField.ANY);
            financialStatus = new TextField("Финансовое положение", "", 255, TextField.ANY);
            height = new TextField("Рост", "", 255, TextField.ANY);
            weight = new TextField("Вес", "", 255, TextField.ANY);
            badHabits = new TextField("Вредные привычки", "", 255, TextField.ANY);
            hairColor = new TextField("Цвет волос", "", 255, TextField.ANY);
        }
        interests = new ChoiceGroup("Интересы", ChoiceGroup.MULTIPLE, Texts.hobbies, null);
        seeking = new ChoiceGroup("Ищу", ChoiceGroup.MULTIPLE, Texts.friendForms, null);
        wants = new ChoiceGroup(mode != MODE_SEARCH ? "Хочу" : "Хочет", ChoiceGroup.MULTIPLE, Texts.approaches, null);
        hideInfo = new ChoiceGroup("", ChoiceGroup.MULTIPLE, new String[] {
            "Скрыть инфо"
        }, null);
        // All three options start unticked, and fillFields later sets them from the profile.
        hideInfo.setSelectedIndex(0, false);
        showAdvice = new ChoiceGroup("", ChoiceGroup.MULTIPLE, new String[] {
            "Показывать совет дня"
        }, null);
        showAdvice.setSelectedIndex(0, false);
        showNews = new ChoiceGroup("", ChoiceGroup.MULTIPLE, new String[] {
            "Показывать новости"
        }, null);
        showNews.setSelectedIndex(0, false);
        // Search starts with a short set of criteria. moreCriteriaCommand appends occupation,
        // interests and full name later.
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
            // Registration and login show only the credentials. In edit mode the rest of the
            // profile is split between this form and interestsForm.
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
                    // The setCommandListener call at the end of buildForm replaces this listener,
                    // since a Displayable has only one. Login commands therefore reach the midlet
                    // through the last branch of commandAction.
                    setCommandListener(drameRo);
                } else
                {
                    append(repeatPassword);
                    append("Регистрация под новым псевдонимом.\nВыберите себе уникальный псевдоним и любой пароль, укажите их и выберите \"Далее\".");
                    // Removing a command that is not on the form does nothing, so these calls are
                    // harmless here.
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
                // The my-photo command is offered only when the user's state says a photo exists.
                if(drameRo.controller.state.hasPhoto)
                    addCommand(DrameRoMidlet.myPhoto);
                addCommand(DrameRoMidlet.wallet);
            }
            addCommand(DrameRoMidlet.toStart);
            // The status command is added only when editing an existing profile, never during
            // registration.
            if(!registering && mode == MODE_EDIT)
                addCommand(DrameRoMidlet.statusCommand);
        }
        addCommand(DrameRoMidlet.help);
        // This form handles its own commands and also those of interestsForm, which sets the same
        // listener.
        setCommandListener(this);
    }

    /**
     * Builds the search request as 16 elements in a fixed order: tag, nickname, about, full name,
     * gender code, five flags (online, in room, in chat, with photo, with albums), age from, age
     * to, occupation, interests, wants and search-in. loadState reads them back in this same
     * order.
     */
    public Vector collectData(int tag)
    {
        Vector vector = new Vector(10);
        vector.addElement(new Integer(tag));
        vector.addElement(nickname.getString());
        vector.addElement(about.getString());
        vector.addElement(fullName.getString());
        // One two-slot array is reused for every group. The single-item groups fill only slot 0.
        boolean selected[] = new boolean[2];
        // If only the second item is ticked, the flags are {false, true}, which gives 1. If only
        // the first is ticked, the code is 0.
        gender.getSelectedFlags(selected);
        // 2 stands for both or neither sex selected
        vector.addElement(new Byte((byte)(((selected[0] == selected[1]) ? 2 : selected[1] ? 1 : 0))));
        online.getSelectedFlags(selected);
        vector.addElement(new Boolean(selected[0]));
        inRoom.getSelectedFlags(selected);
        vector.addElement(new Boolean(selected[0]));
        inChat.getSelectedFlags(selected);
        vector.addElement(new Boolean(selected[0]));
        withPhoto.getSelectedFlags(selected);
        vector.addElement(new Boolean(selected[0]));
        withAlbums.getSelectedFlags(selected);
        vector.addElement(new Boolean(selected[0]));
        try
        {
            // A blank or non-numeric age makes parseInt throw. For example, "" is stored as -1,
            // meaning no limit.
            vector.addElement(new Integer(Integer.parseInt(ageFrom.getString())));
        }
        catch(Exception e)
        {
            vector.addElement(new Integer(-1));
        }
        try
        {
            vector.addElement(new Integer(Integer.parseInt(ageTo.getString())));
        }
        catch(Exception e)
        {
            vector.addElement(new Integer(-1));
        }
        vector.addElement(occupation.getString());
        // Multiple choices are sent as joined label text from selectedText, which
        // setSelectedFromText can later turn back into selections.
        vector.addElement(selectedText(interests, Texts.hobbies));
        vector.addElement(selectedText(wants, Texts.approaches));
        vector.addElement(selectedText(searchIn, Texts.friendForms));
        return vector;
    }

    /**
     * Returns "" for null and cuts longer text to 255 characters. Without the cut, setString on
     * the 255-character fields would throw.
     */
    public String limitLength(String text)
    {
        if(text == null)
            return "";
        if(text.length() > 255)
            return text.substring(0, 255);
        else
            return text;
    }

    /**
     * Restores the last saved search criteria from the "searchprofileform" record. Packet.read
     * decodes it, and its value is the Vector written by saveState. Any failure, such as a missing
     * record or a different layout, is ignored and leaves the fields as they were, possibly only
     * partly filled.
     */
    public void loadState()
    {
        try
        {
            byte data[] = Platform.readRecord("searchprofileform");
            Vector vector = (Vector)Packet.read(new DataInputStream(new ByteArrayInputStream(data))).value;
            int i = 0;
            ((Integer)vector.elementAt(i++)).intValue();
            nickname.setString((String)vector.elementAt(i++));
            about.setString((String)vector.elementAt(i++));
            fullName.setString((String)vector.elementAt(i++));
            byte genderIndex = ((Byte)vector.elementAt(i++)).byteValue();
            // A stored 2 ticks nothing, whether both or neither sexes were saved.
            if(genderIndex < 2)
                gender.setSelectedIndex(genderIndex, true);
            online.setSelectedIndex(0, ((Boolean)vector.elementAt(i++)).booleanValue());
            inRoom.setSelectedIndex(0, ((Boolean)vector.elementAt(i++)).booleanValue());
            inChat.setSelectedIndex(0, ((Boolean)vector.elementAt(i++)).booleanValue());
            withPhoto.setSelectedIndex(0, ((Boolean)vector.elementAt(i++)).booleanValue());
            withAlbums.setSelectedIndex(0, ((Boolean)vector.elementAt(i++)).booleanValue());
            int age = ((Integer)vector.elementAt(i++)).intValue();
            // -1 marks an age left blank, so the field is not filled.
            if(age != -1)
                ageFrom.setString(String.valueOf(age));
            age = ((Integer)vector.elementAt(i++)).intValue();
            if(age != -1)
                ageTo.setString(String.valueOf(age));
            occupation.setString((String)vector.elementAt(i++));
            setSelectedFromText(interests, (String)vector.elementAt(i++), Texts.hobbies);
            setSelectedFromText(wants, (String)vector.elementAt(i++), Texts.approaches);
            setSelectedFromText(searchIn, (String)vector.elementAt(i++), Texts.friendForms);
        }
        catch(Exception e) { }
    }

    /**
     * Wraps collectData(0) in a packet with type byte 1 and stores the bytes under the same record
     * name that loadState reads. Write failures are ignored. The search command calls this before
     * every search.
     */
    public void saveState()
    {
        try
        {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            Packet.write(new Packet((byte)1, collectData(0)), out);
            Platform.writeRecord("searchprofileform", buffer.toByteArray());
        }
        catch(Exception e) { }
    }

    public void commandAction(Command command, Displayable displayable)
    {
        // Before handling any command in edit mode, a zero avatar is raised to 4 on both the
        // user's profile and the form, but only while the profile's avatar is 0.
        if(mode == MODE_EDIT && drameRo.controller.state != null && avatar == 0 && drameRo.controller.state.avatar == 0)
        {
            drameRo.controller.state.avatar = 4;
            avatar = 4;
        }
        // interestsCommand is added only in edit mode, and editInterestsCommand only after an
        // avatar is chosen. So the profile-only items used below exist whenever this branch runs.
        if(command == DrameRoMidlet.interestsCommand || command == DrameRoMidlet.editInterestsCommand)
        {
            // The interests form is built once and reused. It shows items that edit mode keeps off
            // this form, which matters because a MIDP Item can belong to only one Form at a time.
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
                // The choice between Next and Save is made on first build only, from registering
                // at that moment.
                if(registering)
                    interestsForm.addCommand(DrameRoMidlet.nextCommand);
                else
                    interestsForm.addCommand(DrameRoMidlet.saveCommand);
            }
            drameRo.showScreen(interestsForm);
        } else
        if(command == DrameRoMidlet.backAlt)
        {
            // Back on this form goes to the screen given to openFrom, or lets the midlet decide.
            // Back on the interests form returns here.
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
            // Deletes the trailing hint string appended by buildForm and adds it again after the
            // new items so it stays last. The command is then removed so this runs only once.
            delete(size() - 1);
            append(occupation);
            append(interests);
            append(fullName);
            append("Укажите критерии поиска интересующих Вас людей и выберите \"Искать\"");
            removeCommand(DrameRoMidlet.moreCriteriaCommand);
        } else
        if(command == DrameRoMidlet.searchCommand)
        {
            // The criteria are saved first, so the next openFrom shows the same search. The
            // progress screen gets the current screen to return to.
            saveState();
            drameRo.showProgress("Пожалуйста, ждите", "Ищем людей", displayable);
            drameRo.controller.searchPeople(collectData(0));
        } else
        if(command == DrameRoMidlet.registerCommand || command == DrameRoMidlet.nextCommand)
        {
            // On a registration or edit form this validates, takes the login name from the
            // collected profile and submits it. On a login form it opens a new registration form
            // instead.
            if(mode == MODE_EDIT)
            {
                if(validate())
                {
                    ProfileRecord profile = ((ProfileForm)displayable).getProfile();
                    drameRo.loginName = profile.getLogin();
                    drameRo.submitProfile(this, profile);
                }
            } else
            {
                (new ProfileForm(drameRo, MODE_REGISTER)).open(true, null, true);
            }
        } else
        {
            // Any other command goes to the midlet with this form as the source, even when it came
            // from interestsForm.
            drameRo.commandAction(command, this);
        }
    }

    public void openFrom(Displayable displayable)
    {
        // The return screen is recorded before the saved criteria are loaded and the form is
        // shown.
        returnTo = displayable;
        loadState();
        drameRo.showScreen(this);
    }

    /**
     * register selects registration or editing, and show shows the screen. In registration the
     * given record is discarded and replaced by a fresh one. In editing it is loaded into the
     * fields, so it must be non-null.
     */
    public void open(boolean register, ProfileRecord profile, boolean show)
    {
        savedProfile = profile;
        registering = register;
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
            // Registration compares against and fills a fresh record, so any profile passed in is
            // not used.
            savedProfile = new ProfileRecord();
        } else
        {
            setTitle("Личные данные");
            addCommand(DrameRoMidlet.backAlt);
            addCommand(DrameRoMidlet.saveCommand);
            addCommand(DrameRoMidlet.help);
            removeCommand(DrameRoMidlet.registerCommand);
            removeCommand(DrameRoMidlet.login);
            // fillFields needs the profile-only items, so this path suits edit forms.
            fillFields(savedProfile);
        }
        if(show)
            drameRo.showScreen(this);
    }

    public void fillFields(ProfileRecord profile)
    {
        // Both password fields are cleared, so a password is entered only when it is to be set or
        // changed.
        nickname.setString(profile.nickname != null ? profile.nickname : "");
        password.setString("");
        repeatPassword.setString("");
        email.setString(limitLength(profile.email));
        fullName.setString(limitLength(profile.fullName));
        phone.setString(limitLength(profile.phone));
        // profile.gender must be 0 or 1, because the gender group has only two items.
        gender.setSelectedIndex(profile.gender, true);
        // birthDate holds milliseconds, which is the unit Date and fillProfile both use.
        birthDate.setDate(new Date(profile.birthDate));
        occupation.setString(limitLength(profile.occupation));
        selfPortrait.setString(limitLength(profile.selfPortrait));
        financialStatus.setString(limitLength(profile.financialStatus));
        height.setString(limitLength(profile.height));
        weight.setString(limitLength(profile.weight));
        badHabits.setString(limitLength(profile.badHabits));
        hairColor.setString(limitLength(profile.hairColor));
        setSelectedFromText(interests, profile.interests, Texts.hobbies);
        setSelectedFromText(wants, profile.wants, Texts.approaches);
        setSelectedFromText(seeking, profile.seeking, Texts.friendForms);
        hideInfo.setSelectedIndex(0, profile.hideInfo);
        showAdvice.setSelectedIndex(0, profile.showAdvice);
        showNews.setSelectedIndex(0, profile.showNews);
        // The avatar is kept on the form so fillProfile can write it back and hasChanges can
        // compare it.
        avatar = profile.avatar;
    }

    /**
     * Selects each item whose label appears anywhere in text. This is a substring test, so one
     * label contained in another also matches. text must be non-null.
     */
    public static void setSelectedFromText(ChoiceGroup group, String text, String labels[])
    {
        for(int i = 0; i < labels.length; i++)
            group.setSelectedIndex(i, text.indexOf(labels[i]) != -1);

    }

    /**
     * Switches status commands once an avatar is chosen. Removing the same command twice is
     * harmless.
     */
    public void onAvatarChosen(int index)
    {
        // index is narrowed to a byte, the same width fillProfile stores in the profile.
        avatar = (byte)index;
        removeCommand(DrameRoMidlet.statusCommand);
        removeCommand(DrameRoMidlet.statusRequestCommand);
        addCommand(DrameRoMidlet.statusChangeCommand);
        addCommand(DrameRoMidlet.editInterestsCommand);
        removeCommand(DrameRoMidlet.statusCommand);
        removeCommand(DrameRoMidlet.interestsCommand);
        // The form is shown again with interests reachable through editInterestsCommand in place
        // of interestsCommand.
        drameRo.showScreen(this);
    }

    public void onDone()
    {
        // After a callback finishes, this form is shown again.
        drameRo.showScreen(this);
    }

    public ProfileRecord getProfile()
    {
        // Writes into savedProfile itself, so afterwards the baseline matches the fields and
        // hasChanges reports only later edits.
        return fillProfile(savedProfile);
    }

    public ProfileRecord fillProfile(ProfileRecord profile)
    {
        // A null profile is replaced by a new record. Nickname and password are copied in every
        // mode, and the other fields only in edit mode, which includes registration.
        if(profile == null)
            profile = new ProfileRecord();
        profile.nickname = nickname.getString().trim();
        profile.setPassword(password.getString());
        if(mode == MODE_EDIT)
        {
            // Only email, full name and phone are trimmed. The other text fields are copied as
            // typed.
            profile.email = email.getString().trim();
            profile.fullName = fullName.getString().trim();
            profile.phone = phone.getString().trim();
            // An exclusive group returns the chosen index, or -1 if none is chosen.
            profile.gender = (byte)gender.getSelectedIndex();
            profile.birthDate = birthDate.getDate().getTime();
            profile.occupation = occupation.getString();
            profile.selfPortrait = selfPortrait.getString();
            profile.financialStatus = financialStatus.getString();
            profile.height = height.getString();
            profile.weight = weight.getString();
            profile.badHabits = badHabits.getString();
            profile.hairColor = hairColor.getString();
            profile.interests = selectedText(interests, Texts.hobbies);
            profile.wants = selectedText(wants, Texts.approaches);
            profile.seeking = selectedText(seeking, Texts.friendForms);
            profile.avatar = (byte)avatar;
            // Each of these groups has one item, so a one-slot array is enough.
            boolean selected[] = new boolean[1];
            hideInfo.getSelectedFlags(selected);
            profile.hideInfo = selected[0];
            showAdvice.getSelectedFlags(selected);
            profile.showAdvice = selected[0];
            showNews.getSelectedFlags(selected);
            profile.showNews = selected[0];
        }
        return profile;
    }

    /**
     * Joins the ticked labels with ", " and ends the text with a period. For labels {A, B, C} with
     * 0 and 2 ticked, the text grows to "A, C, ", and cutting the last two characters and adding
     * "." gives "A, C.". With none ticked it returns "". The flags array is sized to labels, which
     * must cover every item in the group.
     */
    public static String selectedText(ChoiceGroup group, String labels[])
    {
        String text = "";
        boolean selected[] = new boolean[labels.length];
        group.getSelectedFlags(selected);
        for(int i = 0; i < selected.length; i++)
            if(selected[i])
                text = text + labels[i] + ", ";

        if(text.length() != 0)
            text = text.substring(0, text.length() - 2) + ".";
        return text;
    }

    public boolean hasChanges()
    {
        // The current values go into a new record, so savedProfile is left untouched. savedProfile
        // and its compared strings must be non-null, because compareTo is called on them.
        ProfileRecord current = new ProfileRecord();
        fillProfile(current);
        if(current.nickname.compareTo(savedProfile.nickname) != 0)
            return true;
        // Any typed password counts as a change, because the password fields always start empty.
        if(password.getString().length() != 0)
            return true;
        if(repeatPassword.getString().length() != 0)
            return true;
        if(current.email.compareTo(savedProfile.email) != 0)
            return true;
        if(current.fullName.compareTo(savedProfile.fullName) != 0)
            return true;
        if(current.phone.compareTo(savedProfile.phone) != 0)
            return true;
        if(current.gender != savedProfile.gender)
            return true;
        if(current.birthDate != savedProfile.birthDate)
            return true;
        if(current.occupation.compareTo(savedProfile.occupation) != 0)
            return true;
        if(current.interests.compareTo(savedProfile.interests) != 0)
            return true;
        if(current.hideInfo != savedProfile.hideInfo)
            return true;
        if(current.showAdvice != savedProfile.showAdvice)
            return true;
        if(current.showNews != savedProfile.showNews)
            return true;
        // Self-portrait, height, weight, habits, hair colour, financial status, wants and seeking
        // are not compared, so changes to only those return false.
        return current.avatar != savedProfile.avatar;
    }

    public boolean validate()
    {
        // A nickname of only spaces counts as empty.
        if(nickname.getString().trim().length() == 0)
        {
            drameRo.showAlertText("Пожалуйста, укажите псевдоним.", this, true);
            return false;
        }
        // A password is required only during registration. When editing, both fields may stay
        // empty.
        if(registering && password.getString().length() == 0)
        {
            drameRo.showAlertText("Пожалуйста, укажите пароль", this, true);
            return false;
        }
        // The two passwords must be equal in length and match case-sensitively over that whole
        // length, so "abc" and "abC" fail. Two empty fields pass.
        if(password.getString().length() == repeatPassword.getString().length() && repeatPassword.getString().regionMatches(false, 0, password.getString(), 0, repeatPassword.getString().length()))
        {
            return true;
        } else
        {
            drameRo.showAlertText("Пароли не совпадают.\nУкажите пароль снова.", this, true);
            return false;
        }
    }

    public void onYes()
    {
        // Saves through the midlet, just as if Save had been chosen on this form.
        drameRo.commandAction(DrameRoMidlet.saveCommand, this);
    }

    public void onNo()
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
    /**
     * mode can change after construction: buildForm turns MODE_REGISTER into MODE_EDIT.
     */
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
    /**
     * Built the first time interests are opened, then reused.
     */
    public Form interestsForm;
    /**
     * Set by buildForm for MODE_REGISTER and set again by open.
     */
    public boolean registering;
    /**
     * This record is the baseline hasChanges compares against, and the record getProfile fills.
     */
    public ProfileRecord savedProfile;
    /**
     * Set by openFrom. When null, Back on this form is passed to the midlet.
     */
    public Displayable returnTo;
    /**
     * fillFields sets this from the profile, onAvatarChosen sets it again, and commandAction
     * raises a zero value.
     */
    public int avatar;
}
