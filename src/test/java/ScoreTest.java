/*
 * Covers scores end to end: the local top five kept in record one, the submit form, online
 * submission and the global scorecard. Each test runs a ScoreServer on a free local port and makes
 * it the JVM's HTTP proxy, so the game's requests reach it, and reads what it received from its
 * private scores list. The display is read after a pause because MicroEmulator queues setCurrent,
 * and online work is awaited because it runs on a thread of its own.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ScoreTest {
    private ScoreServer server;

    @Before
    public void serverAsProxy() throws Exception {
        // Port 0 lets the system pick a free port.
        server = new ScoreServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** What the display shows once it has taken the last setCurrent, which MicroEmulator queues. */
    static Displayable current() throws InterruptedException {
        Thread.sleep(300);
        return Display.getDisplay(Game.midlet).getCurrent();
    }

    static ScoreSubmitForm form() {
        return (ScoreSubmitForm) Game.get("submitScreen");
    }

    /** Clears level 1 (a total of 99) and opens the submit prompt from the level score screen. */
    static void toSubmitPrompt() {
        // Clearing level 1 in one press leaves a total of 99, and -6 on its score screen opens the
        // prompt.
        Game.toMenu();
        Game.clearLevelOne();
        Game.soft(-6);
        assertEquals(23, Game.state());
    }

    static void fillAndOk(String name, String email) {
        // The fields are filled directly, without typing, and then OK is chosen.
        form().nameField.setString(name);
        form().emailField.setString(email);
        command(form(), form().okCommand);
    }

    /** Chooses the command on the form, as the phone does on its event thread. */
    static void command(final CommandListener form, final Command command) {
        Game.run(() -> form.commandAction(command, (Displayable) form));
    }

    static String record1() throws Exception {
        // Record one holds one string written with writeUTF; the store must already exist, as it
        // is opened without creating it.
        RecordStore rs = RecordStore.openRecordStore("_ShaoLinMonk", false);
        String data = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readUTF();
        rs.closeRecordStore();
        return data;
    }

    /** The text of every item on a form, one after another; a field gives its label. */
    static String text(Form form) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            // A '|' follows each item so that the whole form can be matched as one string.
            all.append(item instanceof StringItem ? ((StringItem) item).getText() : item.getLabel()).append('|');
        }
        return all.toString();
    }

    /**
     * Waits at most five seconds for the online submission, which runs on a thread of its own, to
     * get there, then a little for it to save the score.
     */
    static void await(BooleanSupplier reached) throws InterruptedException {
        // At most 100 waits of 50 ms, five seconds in all, then 300 ms more.
        for (int i = 0; i < 100 && !reached.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(reached.getAsBoolean());
        Thread.sleep(300);
    }

    @SuppressWarnings("unchecked")
    List<Map<String, String>> submissions() {
        return (List<Map<String, String>>) Game.get(server, "scores");
    }

    @Test
    public void topScoreShowsTheScoresStoredInRecordOneAtStart() throws Exception {
        // A new home folder gives the file record store a fresh start; the first start creates
        // record one, which is then overwritten before the second start reads it.
        File home = Files.createTempDirectory("home").toFile();
        System.setProperty("user.home", home.getPath());
        Game.start("file");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeUTF("Zed@500/Yan*40~C^0(D)0!E#0%&$+");
        RecordStore rs = RecordStore.openRecordStore("_ShaoLinMonk", false);
        rs.setRecord(1, bytes.toByteArray(), 0, bytes.size());
        rs.closeRecordStore();

        Game.start("file");
        Game.press(Canvas.FIRE);
        MenuTest.choose(3);
        assertEquals(11, Game.state());
        // The parsed string puts Zed first and 40 as the second value.
        assertEquals("Zed", ShaoLinMonks_N240_320.scoreNames[0]);
        assertEquals(40, ShaoLinMonks_N240_320.scoreValues[1]);
        Game.paint(1);
        Game.press(Canvas.FIRE);
        assertEquals(0, Game.state());
    }

    @Test
    public void savingLocallyPutsTheTotalInTheTopFiveAndRecordOne() throws Exception {
        toSubmitPrompt();
        // -7 on the prompt opens the form for a local save.
        Game.soft(-7);
        assertSame(form(), current());
        fillAndOk("Ann", "ann@example.com");
        assertEquals(0, Game.state());
        assertSame(Game.canvas, current());
        assertEquals("Ann", ShaoLinMonks_N240_320.scoreNames[0]);
        assertEquals(99, ShaoLinMonks_N240_320.scoreValues[0]);
        // The other four places keep their default entries, and nothing reaches the server.
        assertTrue(record1().startsWith("Ann@99/B*0~C^0"));
        assertTrue(submissions().isEmpty());
    }

    @Test
    public void anEmptyFieldShowsTheAlertAndCancelReturns() throws Exception {
        toSubmitPrompt();
        Game.soft(-7);
        // An empty email brings the alert and saves nothing.
        fillAndOk("Ann", "");
        assertEquals("Name and email can not be null", ((Alert) current()).getString());
        assertEquals(0, ShaoLinMonks_N240_320.scoreValues[0]);
        command(form(), form().cancelCommand);
        assertEquals(0, Game.state());
        assertSame(Game.canvas, current());
    }

    @Test
    public void submittingOnlineSendsNameScoreEmailAndCountryAndSavesLocally() throws Exception {
        toSubmitPrompt();
        // -6 picks online submission, which first asks for a country in state 26.
        Game.soft(-6);
        assertEquals(26, Game.state());
        // LEFT gives index 25 and RIGHT undoes it; the counts below then land on South Africa.
        Game.press(Canvas.LEFT);
        assertEquals(25, Game.get("countryIndex"));
        Game.press(Canvas.RIGHT);
        for (int i = 0; i < 18; i++) {
            Game.press(Canvas.RIGHT);
        }
        for (int i = 0; i < 5; i++) {
            Game.press(Canvas.DOWN);
        }
        Game.press(Canvas.FIRE);
        assertEquals("South Africa", Game.midlet.country);
        assertSame(form(), current());
        fillAndOk("Ann Lee", "ann@example.com");
        await(() -> !submissions().isEmpty());

        assertEquals(1, submissions().size());
        Map<String, String> sent = submissions().get(0);
        // Spaces are sent as underscores, as in Ann_Lee and South_Africa, while the local save
        // keeps Ann Lee.
        assertEquals("Ann_Lee", sent.get("name"));
        assertEquals("99", sent.get("score"));
        assertEquals("ann@example.com", sent.get("email"));
        assertEquals("South_Africa", sent.get("country"));
        assertEquals(0, Game.state());
        assertSame(Game.canvas, current());
        assertEquals("Ann Lee", ShaoLinMonks_N240_320.scoreNames[0]);
        assertTrue(record1().startsWith("Ann Lee@99/"));
    }

    @Test
    public void globalScorecardListsTheServersScoresHighestFirst() throws Exception {
        // Each name carries its own score parameter, so the server's query parse reads name Low
        // and score 99 from the first.
        for (String score : new String[] { "Low&score=99", "High&score=250" }) {
            new URL("http://127.0.0.1:" + server.getPort() + "/backend/scoresubmission.asp?game=ShaoLinMonks"
                + "&series=N240_320&email=e&country=Peru&name=" + score).openStream().close();
        }
        Game.toMenu();
        // Item 4 opens state 9; -7 goes back to the menu, and FIRE opens it again before -6
        // fetches the scorecard.
        MenuTest.choose(4);
        assertEquals(9, Game.state());
        Game.soft(-7);
        assertEquals(0, Game.state());
        Game.press(Canvas.FIRE);
        Game.soft(-6);
        GlobalScoreForm scorecard = (GlobalScoreForm) current();
        String shown = text(scorecard);
        assertTrue(shown, shown.startsWith("Top 10 scores\n|1. High - 250\n|2. Low - 99\n|"));
        // Eleven items, a heading and ten rows, although the server holds two scores.
        assertEquals(11, scorecard.size());
        command(scorecard, (Command) Game.get(scorecard, "backCommand"));
        assertEquals(0, Game.state());
        assertSame(Game.canvas, current());
    }

    @Test
    public void serverDownGivesAlertForTheScorecardAndConnectionFailedForSubmitting() throws Exception {
        // With the server stopped, the submission fails but the score is still saved locally.
        server.stop();
        toSubmitPrompt();
        Game.soft(-6);
        Game.press(Canvas.FIRE);
        fillAndOk("Ann", "ann@example.com");
        await(() -> text(form()).contains("Connection Failed"));
        assertEquals("Ann", ShaoLinMonks_N240_320.scoreNames[0]);
        assertTrue(record1().startsWith("Ann@99/"));
        // OK retries: the form then shows only the failure, and record one is unchanged, so the
        // score was not saved twice.
        command(form(), form().okCommand);
        await(() -> text(form()).equals("Connection Failed\n|"));
        assertTrue(record1().startsWith("Ann@99/B*0"));

        command(form(), form().cancelCommand);
        // The scorecard then fails too, with an alert over the menu.
        MenuTest.choose(4);
        Game.soft(-6);
        assertEquals(0, Game.state());
        assertEquals("Couldn't retrieve data from the server.", ((Alert) current()).getString());
    }

    @Test
    public void submittingLeavesTheDisplayFreeWhileTheServerIsSilent() throws Exception {
        // A socket that accepts connections but never answers keeps the submission waiting.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("http.proxyPort", "" + silent.getLocalPort());
            toSubmitPrompt();
            Game.soft(-6);
            Game.press(Canvas.FIRE);
            fillAndOk("Ann", "ann@example.com");
            await(() -> text(form()).contains("Please wait"));
            // Game.run fails unless the paint ends within 20 seconds, so this shows the event
            // thread is free while the request waits.
            Game.paint(1);
        }
        // Closing the socket ends the request, and the form then reports the failure.
        await(() -> text(form()).contains("Connection Failed"));
    }

    @Test
    public void savedScoresStayInOrderAndParseBack() {
        Game.toMenu();
        int[] totals = { 50, 99, 70, 10, 80, 60 };
        for (int i = 0; i < totals.length; i++) {
            // setScoreInfo gives the form each total in turn, with no level played.
            form().setScoreInfo(false, totals[i]);
            fillAndOk("P" + totals[i], "p@example.com");
        }
        // Of six totals only the best five stay, highest first, so 10 drops out.
        assertEquals("[P99, P80, P70, P60, P50]", Arrays.toString(ShaoLinMonks_N240_320.scoreNames));
        assertEquals("[99, 80, 70, 60, 50]", Arrays.toString(ShaoLinMonks_N240_320.scoreValues));
        // Spoiling the arrays and parsing scoreData again restores them, so scoreData holds the
        // same five entries.
        ShaoLinMonks_N240_320.scoreNames[0] = "X";
        ShaoLinMonks_N240_320.scoreValues[4] = 1;
        ShaoLinMonks_N240_320.parseScores(ScoreSubmitForm.scoreData);
        assertEquals("[P99, P80, P70, P60, P50]", Arrays.toString(ShaoLinMonks_N240_320.scoreNames));
        assertEquals("[99, 80, 70, 60, 50]", Arrays.toString(ShaoLinMonks_N240_320.scoreValues));
    }
}
