import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas2
    extends Screen
{
    // languages
    public static final String langFiles[] = { "sp.str", "en.str", "fr.str" };


    private int gameState;
    private DialogScreen menu;
    private byte language;
    private boolean soundEnabled;
    private int    menuChoice = 0;
    private int score;
    private byte   portrait;
    private byte[] portraitParts;

    public static int[][][] levelTable;
    public static int[] partOffsetY;
    public static int[]   partOffsetX;

    // Logo
    private SpriteSheet logoData;
    private int logoFrame;
    private int bgColor = 0xffffff;

    // Images
    public static SpriteSheet coverData;
    public static SpriteSheet bubbleData;
    public static SpriteSheet playerData;
    public static SpriteSheet evolutionData;

    // Name entry
    private String enteredName;
    private int boxX;
    private int boxY;
    private int boxWidth;
    private int boxHeight;
    private int halfWidth;
    private int halfHeight;
    private int charSpacing;
    private char[] alphabet;
    private int selectedSlot;
    private int cursorValue;
    private int[] slotValues;
    private int inputState;

    public final void initResources()
        throws Exception
    {
        // Load language
        TextUtil.loadFont("ft");
        TextUtil.loadLanguage(langFiles[0]);
        logoData = new SpriteSheet("logo.ibs");
    }

    private void runStartup()
        throws Exception
    {
        gameState = 0;
        Stopwatch timer = new Stopwatch();

        // Load language
        initResources();

        bgColor = 0xffffff;
        running = true;
        gameState = 1;
        // Shows each logo frame in turn; the timer is restarted per frame, so each frame stays up
        // for at least 2000 ms counting its own repaint time.
        for (int i = 0; i < logoData.getFrameCount(); i++)
        {
            // Reset timer
            timer.start();

            logoFrame = i;
            repaint();

            // Sleep until time to switch images
            timer.sleepFor(2000);
        }

        // Draw text
        timer.start();
        // gameState 2 paints string 32 on this blue background while the sprite sheets and second
        // font load below.
        bgColor = 0x3949c1;
        gameState = 2;
        repaint();

        // Load sprites
        coverData = new SpriteSheet("cover.ibs");
        playerData = new SpriteSheet("player.ibs");
        evolutionData = new SpriteSheet("evolutions.ibs");
        bubbleData = new SpriteSheet("bubbles.ibs");

        // Load the second font
        TextUtil.loadFont("fb");

        // Regardless whether we are starting new or continuing,
        // make sure that we leave the screen up for at least four
        // seconds.
        timer.sleepFor(4000);

        // Get the language that was previously selected
        if (SaveData.isFirstRun())
        {
            SaveData.load();
            selectLanguage();
        }
        else
        {
            SaveData.load();
            // The language index is kept in SaveData, written by selectLanguage, so it must stay
            // within 0..2 to index langFiles.
            language = SaveData.getLanguage();
            TextUtil.loadLanguage(langFiles[language]);
        }

        // Ask the player if they want sound or not
        askSoundOption();

        // Load language file
        TextUtil.loadLanguage(langFiles[language]);

        // Apply sound preference
        MidiPlayer.setSoundEnabled(soundEnabled);

        /***********************************
         * Initialize lookup tables for
         * level states
         ***********************************/

        levelTable = new int[][][]{ {
            { 0, 0, 0, 0 }, { 1, 1, 1, 1 }, { 2, 2, 2, 2 }, { 3, 3, 3, 3 }, { 4, 4, 4, 4 }, { 5, 5, 5, 5 }
            }, {
            { 6, 7, 8, 9 }, { 10, 11, 12, 13 }, { 14, 15, 16, 17 }, { 18, 19, 20, 21 }, { 22, 23, 24, 25 }, { 26, 27, 28, 29 }
        }, {
            { 30, 31, 32, 33 }, { 34, 35, 36, 37 }, { 38, 39, 40, 41 }, { 42, 43, 44, 45 }, { 46, 47, 48, 49 }, { 50, 51, 52, 53 }
        }
        };

        // Holds 54 entries, one for each index 0..53 that levelTable can yield.
        partOffsetX = new int[]
        {
            0, 0, 0, 0, 0, 0, 0, 0, 1, 0,
                0, 1, 0, 0, 0, 2, 0, -1, 0, 1,
                0, -1, 1, 1, 1, -1, 1, 1, 1, -2,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0
        };

        // Holds 54 entries: the first six line up with the six rows of levelTable's first group,
        // the rest with the indices 6..53.
        partOffsetY = new int[]
        {
            -2, -4, -3, -5, -7, -9,
                12, 13, 12, 13, 12, 12, 12, 12, 12, 12,
                12, 12, 13, 12, 13, 12, 12, 12, 12, 12,
                13, 13, 13, 13,
                5, 5, 5, 5,
                3, 3, 3, 3,
                1, 1, 1, 1,
                2, 2, 2, 2,
                1, 1, 1, 1,
                -4, -4, -4, -4
        };
    }

    final void runOutro()
    {
        Stopwatch timer = new Stopwatch();
        timer.start();

        // Show the last logo frame
        logoFrame = logoData.getFrameCount() - 1;
        bgColor = 0xffffff;
        gameState = 1;
        running = true;

        // Draw the logo
        repaint();

        // Stop the music
        MidiPlayer.stopMusic();

        // Save game here

        SaveData.save();

        // Wait until 2 seconds
        timer.sleepFor(2000);
        running = false;
    }

    // Show the select language dialog
    private void selectLanguage()
        throws Exception
    {
        gameState = 4;
        menu = new DialogScreen();
        menu.setText(TextUtil.getString(16));
        menu.setOptions(new String[]
                        {
                        TextUtil.getString(14),
                            TextUtil.getString(15),
                            TextUtil.getString(42)
        });
        menu.runModal();
        // The option order, strings 14, 15 and 42, has to match the order of langFiles, because
        // the chosen index picks the file.
        language = (byte)menu.getSelected();
        SaveData.setLanguage(language);
        menu.clear();
        menu = null;

        // Load new language
        TextUtil.loadLanguage(langFiles[language]);
    }

    // Ask if we should play sound
    private void askSoundOption()
        throws Exception
    {
        gameState = 4;
        menu = new DialogScreen();
        menu.setText(TextUtil.getString(17));
        menu.setOptions(new String[] { TextUtil.getString(8), TextUtil.getString(9) });
        menu.runModal();
        // Option 0 is string 8 and means yes; the same yes/no order is used in checkSavedGame and
        // askConfirm.
        soundEnabled = (menu.getSelected() == 0);
        SaveData.setSoundEnabled(soundEnabled);
        menu.clear();
        menu = null;
    }

    // Main menu
    private void showMainMenu()
        throws Exception
    {
        gameState = 4;
        menu = new DialogScreen();
        // The eight options are in the order of the menuChoice cases 0..7 in run(); reordering
        // them changes which action each option starts.
        menu.setOptions(new String[]
                        {
                        TextUtil.getString(0), TextUtil.getString(1),
                        TextUtil.getString(2), TextUtil.getString(3),
                        TextUtil.getString(4), TextUtil.getString(5),
                        TextUtil.getString(6), TextUtil.getString(7)
        });
        menu.runModal();
        menuChoice = menu.getSelected();
        menu.clear();
        menu = null;
    }

    // Show progress
    private void showProgress()
        throws Exception
    {
        gameState = 4;
        menu = new DialogScreen();
        // The board's portraits and their evolution parts, then the names and the scores.
        menu.setPortrait(SaveData.getStages());
        menu.setPortraitParts(SaveData.getStats());
        menu.setLabels(SaveData.getNames());
        menu.setCounts(SaveData.getScores());
        menu.setOptions(new String[] { TextUtil.getString(12) });
        menu.runModal();
        menu.clear();
        menu = null;
    }

    // Check if we have a new result
    private void checkSavedGame()
        throws Exception
    {
        gameState = 4;

        int lowestScore = SaveData.getLowestScore();
        menu = new DialogScreen();
        menu.setPortrait(new byte[] { portrait });
        menu.setPortraitParts(new byte[][] { portraitParts });
        // A score not above the current lowest saved score is shown with string 31 and cannot be
        // saved, as SaveData.addScore keeps only a higher one; a higher score offers to save.
        if (score <= lowestScore)
        {
            menu.setText(TextUtil.getString(31) + "~~" + score);
            menu.setOptions(new String[] { TextUtil.getString(12) });
            menu.runModal();
            menu.clear();
            menu = null;
        }
        else
        {
            menu.setText(TextUtil.getString(30) + "~~" + score);
            menu.setOptions(new String[] { TextUtil.getString(8), TextUtil.getString(9) });
            menu.runModal();
            int selection = menu.getSelected();
            menu.clear();
            menu = null;

            if (selection == 0)
            {
                // Let player enter name and save result
                enterName();
            }
        }
    }

    // Let the player enter a three letter name
    private void enterName()
        throws Exception
    {
        selectedSlot = 0;
        // cursorValue and slotValues all start at 0, so the first character of the alphabet is
        // selected in every slot.
        cursorValue = 0;
        inputState = 0;

        // Create the alphabet
        String characters = TextUtil.getString(36);
        // The alphabet comes from the language file (string 36), so its length varies; it must
        // hold at least one character or alphabet[0] throws.
        alphabet = new char[characters.length()];
        characters.getChars(0, characters.length(), alphabet, 0);

        // Start every slot at the first character
        slotValues = new int[3];
        StringBuffer word = new StringBuffer();
        for (int i = 0; i < 3; i++)
        {
            slotValues[i] = 0;
            word.append(alphabet[0]);
        }
        enteredName = word.toString();

        // Create the string box etc
        TextUtil.setFont("ft");

        // Center the word
        boxWidth = 3 * TextUtil.textWidth(enteredName) + 8;
        boxHeight = TextUtil.textHeight(enteredName) + 4;
        halfWidth = boxWidth / 2;
        halfHeight = boxHeight / 2;
        boxX = MainCanvas.centerX - halfWidth;
        boxY = MainCanvas.centerY - halfHeight;
        // Splitting into quarters puts the three characters at 1/4, 2/4 and 3/4 of the box width,
        // which keeps them centred.
        charSpacing = boxWidth / 4;

        gameState = 6;
        running = true;
        repaint();
        MidiPlayer.sleepFor(100);
        // keyPressed sets inputState: 0 after an edit, 1 to accept. This loop writes the cursor
        // into the slot and sets 2, so each edit is applied once; both hold this screen's lock,
        // so no key lands between the write and the 2.
        while (inputState != 1)
        {
            synchronized (this)
            {
                if (inputState == 0)
                {
                    // LEFT and RIGHT also set inputState 0 after loading the slot's own value into
                    // cursorValue, so this write leaves that slot unchanged.
                    slotValues[selectedSlot] = cursorValue;

                    // Create the word
                    word = new StringBuffer();
                    for (int i = 0; i < 3; i++)
                    {
                        word.append(alphabet[slotValues[i]]);
                    }
                    enteredName = word.toString();

                    // Wait for more input
                    inputState = 2;
                }
            }
            repaint();
            MidiPlayer.sleepFor(100);
        }

        // Save the score
        SaveData.addScore(enteredName, portrait, portraitParts, score);

        // Show progress
        showProgress();
    }

    // Show help information
    private void showHelp()
        throws Exception
    {
        gameState = 4;
        menu = new DialogScreen();
        menu.setText(TextUtil.getString(19));
        menu.setOptions(new String[] { TextUtil.getString(12) });
        menu.runModal();
        menu.clear();
        menu = null;
    }

    // Show the intro
    private void showIntro()
        throws Exception
    {
        gameState = 4;
        menu = new DialogScreen();
        menu.setText(TextUtil.getString(24));
        menu.setOptions(new String[] { TextUtil.getString(13) });
        menu.runModal();
        menu.clear();
        menu = null;
    }

    // Show tips
    private void showTips()
        throws Exception
    {
        gameState = 4;
        menu = new DialogScreen();
        menu.setText(TextUtil.getString(37));
        menu.setOptions(new String[] { TextUtil.getString(12) });
        menu.runModal();
        menu.clear();
        menu = null;
    }

    // Show version
    private void showVersion()
        throws Exception
    {
        gameState = 4;
        menu = new DialogScreen();
        menu.setText(
            TextUtil.getString(39)
            + AppLink.instance.getAppProperty("MIDlet-Version")
            + TextUtil.getString(20)
        );
        menu.setOptions(new String[] { TextUtil.getString(12) });
        menu.runModal();
        menu.clear();
        menu = null;
    }

    // Exit dialog
    private void askConfirm()
        throws Exception
    {
        gameState = 4;
        menu = new DialogScreen();
        menu.setText(TextUtil.getString(22));
        menu.setOptions(new String[] { TextUtil.getString(8), TextUtil.getString(9) });
        menu.runModal();
        menuChoice = menu.getSelected();
        menu.clear();
        menu = null;
    }

    public final void run()
        throws Exception
    {
        runStartup();

        // Start playing music
        MidiPlayer.playMidi("game", true);

        // gameState 8 is only set by the exit confirmations; each menu dialog sets gameState 4, so
        // any other path keeps the loop running.
        while (gameState != 8)
        {
            // Set on each pass because the game branch clears it before LevelRunner.play().
            running = true;

            // Show the main menu
            showMainMenu();

            // Process the menu choice
            switch (menuChoice)
            {
                case 0:            // Start new
                {
                    // Show the intro message
                    showIntro();

                    // Show title screen to set off the levels
                    gameState = 5;
                    repaint();

                    // Run the game
                    LevelRunner levels = new LevelRunner();
                    // running is cleared before play(), so this screen stops drawing while
                    // LevelRunner runs.
                    running = false;
                    levels.play();

                    // Collect the result of the game
                    int result = levels.getResult();
                    score = levels.getScore();
                    portrait = levels.getPortrait();
                    portraitParts = levels.getPortraitParts();
                    // The result, score and portrait are read before release(), and the portrait
                    // is kept for checkSavedGame and SaveData.addScore.
                    levels.release();

                    // A result of 0 goes to the score check and back to the menu; any other result
                    // asks whether to exit.
                    if (result == 0)
                    {
                        // Check the score and offer to save it
                        checkSavedGame();

                        // and continue with the menu.
                        continue;
                    }

                    // Otherwise confirm exit
                    askConfirm();

                    // If player selected exit, then exit and save
                    if (menuChoice == 0)
                    {
                        // Exit because game was terminated
                        gameState = 8;
                        running = false;

                        // continue re-tests the loop condition, which is now false, so runOutro
                        // runs next.
                        continue;
                    }
                    break;
                }

                case 1:            // Show progress
                {
                    showProgress();
                    break;
                }

                case 2:            // Select language
                {
                    selectLanguage();
                    break;
                }

                case 3:            // Set sound
                {
                    askSoundOption();
                    // The preference is applied at once. Turning sound off stops the music, and
                    // playMidi plays nothing while sound is off.
                    MidiPlayer.setSoundEnabled(soundEnabled);

                    // Start playing music
                    MidiPlayer.playMidi("game", true);
                    break;
                }

                case 4:            // Get tips
                {
                    showTips();
                    break;
                }

                case 5:            // Get help
                {
                    showHelp();
                    break;
                }

                case 6:            // Version
                {
                    showVersion();
                    break;
                }

                case 7:            // Exit
                {
                    askConfirm();

                    // If player selected exit, then exit and save
                    if (menuChoice == 0)
                    {
                        // Exit because game was terminated
                        gameState = 8;
                        running = false;
                    }

                    break;
                }
            }
        }

        // Print outro
        runOutro();
    }

    public final void drawTriangle(Graphics g, int x, int y, int width, boolean up, int colour)
    {
        // Draw a triangle line by line
        g.setColor(colour);
        for (int i = 0; i < width; i++)
        {
            // Each row i spans x-i..x+i at i rows above or below y, so the shape is a triangle
            // whose width grows by 2 px per row, with its tip at (x, y).
            g.drawLine(x - i, up ? (y - i) : (y + i), x + i, up ? (y - i) : (y + i));
        }
    }

    public final void paint(Graphics g, boolean incremental)
    {
        switch (gameState)
        {
            case 1:
            {
                // Fill the background
                g.setColor(bgColor);
                g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

                // Draw the logos
                logoData.draw(g, logoFrame, MainCanvas.centerX, MainCanvas.centerY, Graphics.HCENTER | Graphics.VCENTER, 0);
                break;
            }

            case 2:
            {
                // Fill the background
                g.setColor(bgColor);
                g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

                // Draw the text
                TextUtil.setFont("ft");
                TextUtil.drawText(g, MainCanvas.centerX, MainCanvas.centerY, Graphics.HCENTER | Graphics.VCENTER,
                    TextUtil.wrapText(TextUtil.getString(32), MainCanvas.screenWidth - 4));
                break;
            }

            case 5:
            {
                // Fill the background
                g.setColor(0x3949c1);
                g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

                // Draw the cover
                coverData.draw(g, 2, MainCanvas.centerX, MainCanvas.screenHeight, Graphics.HCENTER | Graphics.BOTTOM, 0);

                // Draw the message
                TextUtil.setFont("fb");
                TextUtil.drawText(g, MainCanvas.centerX, MainCanvas.centerY, Graphics.HCENTER | Graphics.VCENTER,
                    TextUtil.getString(41));
                break;
            }

            case 6:
            {
                // Fill the background
                g.setColor(0x3949c1);
                g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

                // Draw the cover
                coverData.draw(g, 2, MainCanvas.centerX, MainCanvas.screenHeight, Graphics.HCENTER | Graphics.BOTTOM, 0);

                // Draw the text box
                g.setColor(0xffffff);
                g.fillRect(boxX - 1, boxY - 1, boxWidth + 2, boxHeight + 2);
                g.setColor(0x3949c1);
                g.fillRect(boxX, boxY, boxWidth, boxHeight);

                // Draw the text
                TextUtil.setFont("ft");
                TextUtil.drawText(g, MainCanvas.centerX, MainCanvas.centerY / 2, Graphics.HCENTER | Graphics.VCENTER,
                    TextUtil.wrapText(TextUtil.getString(21), MainCanvas.screenWidth - 4));

                TextUtil.drawText(g, MainCanvas.centerX, MainCanvas.centerY + MainCanvas.centerY / 2,
                    Graphics.HCENTER | Graphics.VCENTER,
                    TextUtil.wrapText(TextUtil.getString(38), MainCanvas.screenWidth - 4));

                // Draw the characters
                for (int i = 0; i < 3; i++)
                {
                    TextUtil.drawText(g, boxX + (charSpacing * (i + 1)), boxY + halfHeight,
                        Graphics.HCENTER | Graphics.VCENTER, "" + alphabet[slotValues[i]]);
                    if (i == selectedSlot)
                    {
                        // The triangles sit half a char spacing above and below the box, with the
                        // tips pointing toward the box, to mark the selected slot.
                        drawTriangle(g, boxX + (charSpacing * (i + 1)), boxY - charSpacing / 2, charSpacing / 2,
                            false, 0xffffff);
                        drawTriangle(g,
                            boxX + charSpacing * (i + 1), boxY + boxHeight + charSpacing / 2 - 1,
                            charSpacing / 2, true, 0xffffff);
                    }
                }
                break;
            }
        }
    }

    public final synchronized void keyPressed(int keyCode)
    {
        switch (gameState)
        {
            case 6:
            {
                switch (keyCode)
                {
                    case MainCanvas.KEY_SELECT: // Fire
                    case Canvas.KEY_NUM5:
                    {
                        // Accept the entered name
                        inputState = 1;
                        break;
                    }

                    case Canvas.UP:            // UP
                    case Canvas.KEY_NUM2:
                    {
                        // Stepping back from 0 wraps to the last character; the modulo has no
                        // effect in this branch, since the value is already in range.
                        cursorValue = (cursorValue > 0) ? (cursorValue - 1) % alphabet.length : alphabet.length - 1;
                        inputState = 0;
                        break;
                    }

                    case Canvas.DOWN: // DOWN
                    case Canvas.KEY_NUM8:
                    {
                        cursorValue = (cursorValue + 1) % alphabet.length;
                        inputState = 0;
                        break;
                    }

                    case Canvas.LEFT:      // LEFT
                    case Canvas.KEY_NUM4:
                    {
                        // The slot index is clamped to 0..2 rather than wrapped. An edit the loop
                        // has not applied yet is kept in the slot it was made in.
                        slotValues[selectedSlot] = cursorValue;
                        selectedSlot = (selectedSlot > 0) ? selectedSlot - 1 : 0;
                        cursorValue = slotValues[selectedSlot];
                        inputState = 0;
                        break;
                    }

                    case Canvas.RIGHT:      // RIGHT
                    case Canvas.KEY_NUM6:
                    {
                        slotValues[selectedSlot] = cursorValue;
                        selectedSlot = (selectedSlot < 2) ? selectedSlot + 1 : 2;
                        cursorValue = slotValues[selectedSlot];
                        inputState = 0;
                        break;
                    }
                }
            }
        }
    }
}
