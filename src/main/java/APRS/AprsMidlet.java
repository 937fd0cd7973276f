package APRS;

import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.ProgressScreen;
import unnamed.TaskRunner;

/**
 * MIDlet that owns every screen of the app and routes all their commands; screens are built lazily
 * on first use, so each getter returns the same instance for the life of the MIDlet.
 */
public class AprsMidlet extends MIDlet implements CommandListener {
    private boolean paused = false;
    /**
     * Maps a screen to the screen that was current when it was shown, so the wait screen's Back
     * can return there; an entry is overwritten each time that screen is shown again.
     */
    private Hashtable previousScreens = new Hashtable();
    private Command secondBackCommand;
    private Command cancelCommand;
    private Command exitCommand;
    private Command okCommand;
    private Command backCommand;
    private Command helpBackCommand;
    private MainScreen mainScreen;
    private Form configForm;
    private TextField callTextField;
    private TextField passcodeTextField;
    private TextField serverTextField;
    private TextField commentTextField;
    private ChoiceGroup intervalChoiceGroup;
    private Spacer configSpacer;
    private ChoiceGroup symbolChoiceGroup;
    private Spacer symbolSpacer;
    private Spacer intervalSpacer;
    private ProgressScreen waitScreen;
    private List mainMenuList;
    private Form aboutForm;
    private Spacer aboutTopSpacer;
    private Spacer aboutBottomSpacer;
    private StringItem aboutText;
    private Alert alert;
    private TextBox logTextBox;
    private TextBox helpTextBox;
    private Image hourglassImage;
    private TaskRunner readTask;
    private Image menuImage;

    public AprsTask aprsTask;

    public AprsMidlet() {
        System.out.println("APRS task started");
        // The task is created before any screen exists, so the lifecycle callbacks below can
        // always reach it.
        aprsTask = new AprsTask(this);
    }

    public void startMIDlet() {
        switchDisplayable(null, getMainMenuList());
    }

    public void resumeMIDlet() {
        aprsTask.onResume();
    }

    /**
     * Records the outgoing screen as the "previous" of the incoming one before switching; a null
     * target (used on exit) records nothing.
     */
    public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
        Display display = getDisplay();
        Displayable currentDisplayable = display.getCurrent();
        if (currentDisplayable != null && nextDisplayable != null) {
            previousScreens.put(nextDisplayable, currentDisplayable);
        }
        if (alert == null) {
            display.setCurrent(nextDisplayable);
        } else {
            display.setCurrent(alert, nextDisplayable);
        }
    }
    /**
     * Dispatch is by screen first, then by command, because several screens carry distinct Back
     * commands that must not be confused.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (displayable == aboutForm) {
            if (command == backCommand) {
                switchDisplayable(null, getMainMenuList());
                return;
            }
        } else if (displayable == configForm) {
            if (command == cancelCommand) {
                switchDisplayable(null, getMainMenuList());
                return;
            } else if (command == okCommand) {
                // Settings are saved before leaving the form; Cancel skips this, so unsaved edits
                // stay in the field widgets only.
                aprsTask.saveSettings();
                switchDisplayable(null, getMainMenuList());
                return;
            }
        } else if (displayable == helpTextBox) {
            if (command == helpBackCommand) {
                switchDisplayable(null, getMainMenuList());
                return;
            }
        } else if (displayable == logTextBox) {
            if (command == backCommand) {
                switchDisplayable(null, getMainMenuList());
                return;
            }
        } else if (displayable == mainMenuList) {
            if (command == List.SELECT_COMMAND) {
                mainMenuListAction();
                return;
            } else if (command == exitCommand) {
                aprsTask.onStop();
                exitMIDlet();
                return;
            }
        } else if (displayable == waitScreen) {
            // Back here uses the history map rather than a fixed target, because the wait screen
            // can be reached from more than one place.
            if (command == ProgressScreen.BACK_COMMAND) {
                // return to the screen that was shown before the current one
                Displayable currentDisplayable = getDisplay().getCurrent();
                if (currentDisplayable != null) {
                    Displayable nextDisplayable = (Displayable) previousScreens.get(currentDisplayable);
                    if (nextDisplayable != null) {
                        // If nothing was recorded for this screen, Back does nothing and the wait
                        // screen stays shown.
                        switchDisplayable(null, nextDisplayable);
                    }
                }
                return;
            } else if (command == ProgressScreen.LOG_COMMAND) {
                // No return is needed here: this is the last branch, so control falls out of the
                // method anyway.
                switchDisplayable(null, getLogTextBox());
            }
        }
        }

    /**
     * Returns an initiliazed instance of exitCommand component.
     * @return the initialized component instance
     */
    public Command getExitCommand() {
        if (exitCommand == null) {
            exitCommand = new Command("Exit", Command.EXIT, 0);
        }
        return exitCommand;
    }

    /**
     * Returns an initiliazed instance of mainMenuList component.
     * @return the initialized component instance
     */
    public List getMainMenuList() {
        if (mainMenuList == null) {
            mainMenuList = new List("APRS", Choice.IMPLICIT);
            mainMenuList.append("  Start", getMenuImage());
            mainMenuList.append("  Configuration", getMenuImage());
            mainMenuList.append("  Log", getMenuImage());
            mainMenuList.append("  Help", getMenuImage());
            mainMenuList.append("  About", getMenuImage());
            mainMenuList.addCommand(getExitCommand());
            mainMenuList.setCommandListener(this);
            mainMenuList.setFitPolicy(Choice.TEXT_WRAP_DEFAULT);
            // All flags false, since an implicit list acts on the focused entry rather than on a
            // persistent selection.
            mainMenuList.setSelectedFlags(new boolean[] { false, false, false, false, false });
        }
        return mainMenuList;
    }

    /**
     * Performs an action assigned to the selected list element in the mainMenuList component.
     */
    public void mainMenuListAction() {
        // Items are matched by their exact label, leading spaces included, so renaming an entry in
        // the list must also change the matching test below.
        String string = getMainMenuList().getString(getMainMenuList().getSelectedIndex());
        if (string != null) {
            if (string.equals("  Start")) {
                validateConfig();
            } else if (string.equals("  Configuration")) {
                switchDisplayable(null, getConfigForm());
            } else if (string.equals("  Log")) {
                // Log goes through the wait screen, whose task reads the log before the log box is
                // shown.
                switchDisplayable(null, getWaitScreen());
            } else if (string.equals("  Help")) {
                switchDisplayable(null, getHelpTextBox());
            } else if (string.equals("  About")) {
                switchDisplayable(null, getAboutForm());
            }
        }
    }
    /**
     * Returns an initialized instance of menuImage component.
     * @return the initialized component instance
     */
    public Image getMenuImage() {
        if (menuImage == null) {
            try {
                // If the image cannot be loaded it stays null and is retried on the next call;
                // list entries then show text only.
                menuImage = Image.createImage("/sqdotgr5k.png");
            } catch (java.io.IOException iOException) {
                iOException.printStackTrace();
            }
        }
        return menuImage;
    }

    /**
     * Returns an initiliazed instance of cancelCommand component.
     * @return the initialized component instance
     */
    public Command getCancelCommand() {
        if (cancelCommand == null) {
            cancelCommand = new Command("Cancel", Command.CANCEL, 0);
        }
        return cancelCommand;
    }

    /**
     * Returns an initiliazed instance of configForm component.
     * @return the initialized component instance
     */
    public Form getConfigForm() {
        if (configForm == null) {
            configForm = new Form("Configuration", new Item[] {
                    getCallTextField(),
                    getPasscodeTextField(),
                    getServerTextField(),
                    getCommentTextField(),
                    getConfigSpacer(),
                    getIntervalChoiceGroup(),
                    getIntervalSpacer(),
                    getSymbolSpacer(),
                    getSymbolChoiceGroup()
            });
            configForm.addCommand(getCancelCommand());
            configForm.addCommand(getOkCommand());
            configForm.setCommandListener(this);
        }
        return configForm;
    }

    /**
     * Returns an initiliazed instance of callTextField component.
     * @return the initialized component instance
     */
    public TextField getCallTextField() {
        if (callTextField == null) {
            // Limited to 32 characters; the URL constraint keeps a keypad in a mode suited to
            // letters, digits and slashes.
            callTextField = new TextField("Callsign", null, 32, TextField.URL | TextField.INITIAL_CAPS_SENTENCE);
        }
        return callTextField;
    }

    /**
     * Returns an initiliazed instance of passcodeTextField component.
     * @return the initialized component instance
     */
    public TextField getPasscodeTextField() {
        if (passcodeTextField == null) {
            passcodeTextField = new TextField("APRS passcode", null, 32, TextField.NUMERIC);
        }
        return passcodeTextField;
    }

    /**
     * Returns an initiliazed instance of serverTextField component.
     * @return the initialized component instance
     */
    public TextField getServerTextField() {
        if (serverTextField == null) {
            serverTextField = new TextField("APRS-IS server IP address:port number", null, 32, TextField.URL);
        }
        return serverTextField;
    }

    /**
     * Returns an initiliazed instance of commentTextField component.
     * @return the initialized component instance
     */
    public TextField getCommentTextField() {
        if (commentTextField == null) {
            commentTextField = new TextField("Name / comment text ", null, 32, TextField.ANY);
        }
        return commentTextField;
    }

    /**
     * Returns an initiliazed instance of intervalChoiceGroup component.
     * @return the initialized component instance
     */
    public ChoiceGroup getIntervalChoiceGroup() {
        if (intervalChoiceGroup == null) {
            intervalChoiceGroup = new ChoiceGroup("Polling interval", Choice.EXCLUSIVE);
            intervalChoiceGroup.append("1 min", null);
            intervalChoiceGroup.append("2 min", null);
            intervalChoiceGroup.append("5 min", null);
            intervalChoiceGroup.append("10 min", null);
            intervalChoiceGroup.append("30 min", null);
            intervalChoiceGroup.append("1 hour", null);
            intervalChoiceGroup.append("12 hour", null);
            // No interval is preselected, so a value must come from saved settings or the user.
            intervalChoiceGroup.setSelectedFlags(new boolean[] { false, false, false, false, false, false, false });
        }
        return intervalChoiceGroup;
    }

    /**
     * Returns an initiliazed instance of configSpacer component.
     * @return the initialized component instance
     */
    public Spacer getConfigSpacer() {
        if (configSpacer == null) {
            configSpacer = new Spacer(16, 1);
        }
        return configSpacer;
    }

    /**
     * Returns an initiliazed instance of intervalSpacer component.
     * @return the initialized component instance
     */
    public Spacer getIntervalSpacer() {
        if (intervalSpacer == null) {
            intervalSpacer = new Spacer(16, 1);
        }
        return intervalSpacer;
    }

    /**
     * Returns an initiliazed instance of symbolSpacer component.
     * @return the initialized component instance
     */
    public Spacer getSymbolSpacer() {
        if (symbolSpacer == null) {
            symbolSpacer = new Spacer(16, 1);
        }
        return symbolSpacer;
    }

    /**
     * Returns an initiliazed instance of symbolChoiceGroup component.
     * @return the initialized component instance
     */
    public ChoiceGroup getSymbolChoiceGroup() {
        if (symbolChoiceGroup == null) {
            symbolChoiceGroup = new ChoiceGroup("APRS map symbol", Choice.EXCLUSIVE);
            symbolChoiceGroup.append("Car", null);
            symbolChoiceGroup.append("Jogger", null);
            symbolChoiceGroup.append("Phone", null);
            symbolChoiceGroup.setSelectedFlags(new boolean[] { false, false, false });
        }
        return symbolChoiceGroup;
    }

    /**
     * Returns an initiliazed instance of okCommand component.
     * @return the initialized component instance
     */
    public Command getOkCommand() {
        if (okCommand == null) {
            okCommand = new Command("Ok", Command.OK, 0);
        }
        return okCommand;
    }

    /**
     * Returns an initiliazed instance of aboutForm component.
     * @return the initialized component instance
     */
    public Form getAboutForm() {
        if (aboutForm == null) {
            aboutForm = new Form("About", new Item[] {
                    getAboutTopSpacer(),
                    getAboutText(),
                    getAboutBottomSpacer()
            });
            aboutForm.addCommand(getBackCommand());
            aboutForm.setCommandListener(this);
        }
        return aboutForm;
    }

    /**
     * Starts the APRS task if the configuration is complete, otherwise shows an alert.
     */
    public void validateConfig()
    {
        // Starts only when the task reports a full configuration; otherwise the alert is shown
        // over the current screen for 5 seconds.
        if (aprsTask.isConfigured() == true)
        {
            // The task is unpaused before the screen is created, because the first call to
            // getMainScreen also starts the task.
            aprsTask.unpause();
            switchDisplayable(null, getMainScreen());
        }
        else
        {
            switchDisplayable(null, getAlert());
        }
    }
    /**
     * Returns an initiliazed alert instance.
     * @return the initialized component instance
     */
    public Alert getAlert() {
        if (alert == null) {
            alert = new Alert("alert","Please configure parameters first", null, AlertType.ERROR);
            alert.setTimeout(5000);
        }
        return alert;
    }
    /**
     * Returns an initiliazed instance of aboutText component.
     * @return the initialized component instance
     */
    public StringItem getAboutText() {
        if (aboutText == null) {
            aboutText = new StringItem("APRS for J2ME v0.5 (pre-alpha)", "   N0CALL");
            aboutText.setPreferredSize(-1, -1);
        }
        return aboutText;
    }
    /**
     * Returns an initiliazed instance of aboutBottomSpacer component.
     * @return the initialized component instance
     */
    public Spacer getAboutBottomSpacer() {
        if (aboutBottomSpacer == null) {
            aboutBottomSpacer = new Spacer(16, 1);
        }
        return aboutBottomSpacer;
    }
    /**
     * Returns an initiliazed instance of aboutTopSpacer component.
     * @return the initialized component instance
     */
    public Spacer getAboutTopSpacer() {
        if (aboutTopSpacer == null) {
            // Taller than the other spacers, pushing the about text 12 pixels down from the top.
            aboutTopSpacer = new Spacer(16, 12);
            aboutTopSpacer.setPreferredSize(-1, 12);
        }
        return aboutTopSpacer;
    }

    /**
     * Returns an initiliazed instance of helpBackCommand component.
     * @return the initialized component instance
     */
    public Command getHelpBackCommand() {
        if (helpBackCommand == null) {
            helpBackCommand = new Command("Back", Command.BACK, 0);
        }
        return helpBackCommand;
    }
    /**
     * Returns an initiliazed instance of helpTextBox component.
     * @return the initialized component instance
     */
    public TextBox getHelpTextBox() {
        if (helpTextBox == null) {
            helpTextBox = new TextBox("Help", "\nIf application always asks \nuser permission to use \nnavigation or network,\nyou can allow their use in in\n \n - Tools [or Settings]\n -   Application control \n -      [APRS for J2ME]\n -        Navigation\n -        Network settings", 400, TextField.UNEDITABLE);
            helpTextBox.addCommand(getHelpBackCommand());
            helpTextBox.setCommandListener(this);
        }
        return helpTextBox;
    }

    /**
     * Returns an initiliazed instance of backCommand component.
     * @return the initialized component instance
     */
    public Command getBackCommand() {
        if (backCommand == null) {
            backCommand = new Command("Back", Command.BACK, 0);
        }
        return backCommand;
    }

    /**
     * Returns an initiliazed instance of logTextBox component.
     * @return the initialized component instance
     */
    public TextBox getLogTextBox() {
        if (logTextBox == null) {
            // Maximum size of 1 here; whatever fills the log presumably resizes or replaces the
            // content, since this box cannot otherwise hold a log.
            logTextBox = new TextBox("Log file", " ", 1, TextField.ANY);
            logTextBox.addCommand(getBackCommand());
            logTextBox.setCommandListener(this);
        }
        return logTextBox;
    }

    /**
     * Returns an initiliazed instance of waitScreen component.
     * @return the initialized component instance
     */
    public ProgressScreen getWaitScreen() {
        if (waitScreen == null) {
            waitScreen = new ProgressScreen(getDisplay());
            waitScreen.setTitle("Please Wait");
            waitScreen.setCommandListener(this);
            waitScreen.setImage(getHourglassImage());
            waitScreen.setMessage("Reading APRS event log");
            waitScreen.setTask(getReadTask());
        }
        return waitScreen;
    }

    /**
     * Returns an initiliazed instance of readTask component.
     * @return the initialized component instance
     */
    public TaskRunner getReadTask() {
        if (readTask == null) {
            readTask = new TaskRunner();
            readTask.setTask(new LogTaskListener(this));
        }
        return readTask;
    }

    /**
     * Returns an initialized instance of hourglassImage component.
     * @return the initialized component instance
     */
    public Image getHourglassImage() {
        if (hourglassImage == null) {
            try {
                hourglassImage = Image.createImage("/hourglass2.gif");
            } catch (java.io.IOException iOException) {
                iOException.printStackTrace();
            }
        }
        return hourglassImage;
    }

    /**
     * Returns an initiliazed instance of secondBackCommand component.
     * @return the initialized component instance
     */
    public Command getSecondBackCommand() {
        if (secondBackCommand == null) {
            secondBackCommand = new Command("Back", Command.BACK, 0);
        }
        return secondBackCommand;
    }

    /**
     * Returns an initiliazed instance of mainScreen component.
     * @return the initialized component instance
     */
    public MainScreen getMainScreen() {
        // Building the main screen also starts the task, so the task is started exactly once, on
        // the first Start.
        if (mainScreen == null) {
            mainScreen = new MainScreen();
            mainScreen.setTitle("mainScreen");
            mainScreen.setFullScreenMode(true);
            aprsTask.start();
            // The MIDlet is handed over last; keys pressed before this line would find no MIDlet
            // to return to.
            mainScreen.setMidlet(this);
        }
        return mainScreen;
    }

    /**
     * Returns the display instance.
     * @return the display instance.
     */
    public Display getDisplay () {
        return Display.getDisplay(this);
    }

    /**
     * Exits MIDlet.
     */
    public void exitMIDlet() {
        // Passing null stores no history entry and clears the display before the task is torn
        // down.
        switchDisplayable (null, null);
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Called when MIDlet is started.
     * Checks whether the MIDlet have been already started and initialize/starts or resumes the MIDlet.
     */
    public void startApp() {
        // The platform calls startApp both at launch and after a pause; the flag tells the two
        // apart so the menu is not rebuilt on resume.
        if (paused) {
            resumeMIDlet();
        } else {
            startMIDlet();
        }
        paused = false;
    }

    /**
     * Called when MIDlet is paused.
     */
    public void pauseApp() {
        paused = true;
        aprsTask.pause();
    }

    /**
     * Called to signal the MIDlet to terminate.
     * @param unconditional if true, then the MIDlet has to be unconditionally terminated and all resources has to be released.
     */
    public void destroyApp(boolean unconditional) {
        aprsTask.onDestroy();
    }

}
