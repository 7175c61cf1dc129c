package com.solrafen.carlogoquiz;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Fragment to display game stage elements and let user play game.
 */
public class GameFragment extends Fragment {
    // game preferences: current level, coins and volume
    private GamePrefs prefs;
    // the image view for puzzle image
    private ImageView puzzleImage;
    private ImageView backImage;
    private FrameLayout frameLayout;
    private TextView titleText;
    // linear layout containing answer bar elements
    private LinearLayout answerBar;
    // linear layouts containing choose bar elements
    private LinearLayout chooseTop;
    private LinearLayout chooseBottom;
    // main level layout so that it can be completely zapped when game is finished
    private ViewGroup mainLayout;
    // Keep the chosen choose bar indices for each answer button
    // -1 means no selection is chosen in that entry
    private int[] answerIndices;
    // time already spent on this level before the last resume
    private long elapsedTime;
    // the moment this fragment was last resumed
    private long resumeTime;
    // keep track of level for difference
    private int levelId;
    // buttons on answer bar
    private Button[] answerButtons;
    // choose bar buttons placed into each answer slot
    private Button[] chosenButtons;
    // letters placed into the answer bar
    private char[] answerChars;
    // images of the current level
    private EncodedBitmap[] puzzles;
    // used to play simple and not so big sound clips
    private SoundPool soundPool;
    // marks choose bar letters that occur in the answer
    private boolean[] inAnswer = new boolean[14];
    // marks filler letters
    private boolean[] isFiller = new boolean[14];
    // marks removed letters
    private boolean[] locked = new boolean[14];
    // marks the sound loading state
    private boolean soundLoaded = false;
    /**
     * Only valid once soundLoaded is true, because load() is asynchronous.
     */
    private int soundId = 0;

    /**
     * Creates the pool only if none exists, since onStop releases it. soundLoaded is reset so no
     * play is attempted before the new clip finishes loading.
     */
    private void loadSound() {
        if (soundPool != null) {
            return;
        }
        soundLoaded = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttr = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .build();
            soundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(audioAttr)
                .build();
        } else {
            // Pre-Lollipop constructor. One stream is enough for the single success clip.
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundLoaded = true;
            }
        });

        // The last argument is the load priority, which SoundPool does not currently use.
        soundId = soundPool.load(getActivity(), R.raw.success, 1);
    }

    // A letter button on a choose bar is clicked, put it into the first free answer slot,
    // if any available space left. When all slots are occupied, check for correctness.
    private View.OnClickListener chooseClick = new View.OnClickListener() {
        public void onClick(View v) {
            // find the clicked button in either choose bar
            int chooseIndex = chooseTop.indexOfChild(v);
            // Top bar children 0-6 map to choose indices 0-6 and bottom bar children to 7-13.
            // Child 7 of each bar has its own listener and never gets here.
            if (chooseIndex == -1) {
                chooseIndex = chooseBottom.indexOfChild(v);
                if (chooseIndex == -1) {
                    return;
                } else {
                    // bottom bar letters follow the seven top ones
                    chooseIndex += 7;
                }
            }

            // Dismiss any interaction for a locked letter, they cannot be selected
            if (locked[chooseIndex]) {
                return;
            }

            // Already chosen, ignore
            if (isPlaced(chooseIndex)) {
                return;
            }

            // Determine available location for making a new choose
            int answerBarIndex = -1;
            // Letters always go into the leftmost empty answer slot.
            for (int i = 0; i < answerIndices.length; i++) {
                if (answerIndices[i] == -1) {
                    answerBarIndex = i;
                    break;
                }
            }

            if (answerBarIndex == -1) {
                // no space available
                return;
            }

            // now items are checked and they are found suitable, start selecting

            Button answer = (Button) v;

            // register state with location information
            answerIndices[answerBarIndex] = chooseIndex;
            // populate letter text to answer button
            answerButtons[answerBarIndex].setText(answer.getText());
            // this is how we recognise a button alone later on
            chosenButtons[answerBarIndex] = answer;
            // this is how we recognise the char alone later on
            answerChars[answerBarIndex] = answer.getText().charAt(0);

            // start transition
            playTransition(answer);
            // Both the letter button and the answer slot are dimmed. answerClick reverses both.
            playTransition(answerButtons[answerBarIndex]);

            // Does nothing until every slot is filled.
            checkAnswer();
        }
    };

    // An answer letter button on answer bar is clicked, clear it and return the letter
    // to the choose bar button it came from.
    private View.OnClickListener answerClick = new View.OnClickListener() {
        public void onClick(View v) {
            int answerIndex = answerBar.indexOfChild(v);
            if (answerIndex == -1) {
                return;
            }

            // empty slot, ignore
            if (answerIndices[answerIndex] == -1) {
                return;
            }

            // clear the answer button
            answerButtons[answerIndex].setText(null);
            // chosenButtons and answerChars keep their old entries. That is harmless: the next
            // fill overwrites the slot, and answerChars is only compared once all slots are
            // filled.
            answerIndices[answerIndex] = -1;

            // reverse two transitions in any case
            undoTransition(answerButtons[answerIndex]);
            undoTransition(chosenButtons[answerIndex]);
        }
    };

    // The coins button on the bottom choose bar is clicked, open the coins activity.
    private View.OnClickListener coinsClick =  new View.OnClickListener() {
        public void onClick(View v) {
            // log coins list view event
            logCoinsView(levelId);

            Intent intent = new Intent(getActivity(), CoinsActivity.class);
            // The result arrives in onActivityResult under request code 1339.
            startActivityForResult(intent, 1339);
        }
    };

    /**
     * Request codes 1337 (inter-level), 1338 (help) and 1339 (coins) must match the
     * startActivityForResult calls in this class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // return from Inter Level, load the next level
        if (requestCode == 1337) {
            answerBar.startLayoutAnimation();
            ((HostingActivity)getActivity()).refreshTopFragment();
            // loadLevel never reads rootView, so null is fine here.
            loadLevel(null, getActivity().getLayoutInflater());
            ((HostingActivity)getActivity()).maybeShowInterstitial();
        }

        // return from Help activity
        if (requestCode == 1338) {
            // Parse intent inputs
            if (data == null) {
                return;
            }
            if (!data.hasExtra("KEY_HELP_ACTION")) {
                return;
            }
            ((HostingActivity)getActivity()).refreshTopFragment();
            // Only actions 0 to 3 are handled. The -1 default and anything larger are ignored.
            int action = data.getIntExtra("KEY_HELP_ACTION", -1);
            if (action < 0) {
                return;
            }
            if (action > 3) {
                return;
            }

            boolean success = false;
            switch (action) {
                // Choose a wrong letter and mark it so that it won't be chosen again
                case 0:
                success = removeWrongLetter();
                if (success) {
                    // log coins spent on removing a letter
                    logSpendCurrency(levelId, "rem_letter", 25);
                }
                break;

                // Place a correct but yet unplaced letter to the correct position
                // in answer bar
                case 1:
                success = autoPlaceLetter();
                if (success) {
                    // log put a letter event
                    logSpendCurrency(levelId, "put_letter", 35);
                }
                break;

                // Skip the level
                case 2:
                // log level skip event
                logSpendCurrency(levelId, "skip_lvl", 100);
                // Skipping cannot fail, so no refund path applies.
                skipLevel();
                success = true;
                break;

                // Open the coins screen
                case 3:
                // The coins listener ignores its view argument, so null is accepted.
                coinsClick.onClick(null);
                success = true;
                break;
            }

            // Tell the user the help could not be used
            if (!success) {
                // Only actions 0 and 1 can reach this. The cost is refunded in showHelpError.
                showHelpError(action);
            }
        }

        // return from Coins activity
        if (requestCode == 1339) {
            if (data == null) {
                return;
            }
            if (!data.hasExtra("BTN_COINS_ID")) {
                return;
            }

            int btnId = data.getIntExtra("BTN_COINS_ID", -1);
            if (btnId == -1) {
                return;
            }

            // Say thanks already
            if (btnId != 99) {
                Toast.makeText(getActivity(), R.string.thanks_coins, Toast.LENGTH_LONG).show();
            }

            // Give coins using the method given in host activity
            ((HostingActivity)getActivity()).buyCoinPack(btnId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        loge("create");
        super.onCreate(savedInstanceState);
        // Starts loading early so the first success can play. After onStop releases the pool,
        // playSuccessSound reloads it.
        loadSound();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        loge("crv");
        View rootView = inflater.inflate(R.layout.fragment_game, container, false);

        puzzleImage = rootView.findViewById(R.id.imgview_img1);
        answerBar = rootView.findViewById(R.id.linear_answer_bar);
        chooseTop = rootView.findViewById(R.id.linear_choose_top);
        chooseBottom = rootView.findViewById(R.id.linear_choose_bot);
        mainLayout = rootView.findViewById(R.id.rel_main_game_layout);

        prefs = GamePrefs.getInstance(getActivity());
        // Remembers which level this view was built for. onResume compares it with the stored
        // level to decide whether saved time still applies.
        levelId = prefs.getCurrentLevel();

        loadLevel(rootView, inflater);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // release view references
        puzzleImage = null;
        backImage = null;
        frameLayout = null;
        titleText = null;
        answerBar = null;
        chooseBottom = null;
        chooseTop = null;
        mainLayout = null;
        answerButtons = null;
        chosenButtons = null;
        answerChars = null;
        puzzles = null;
        prefs = null;
    }

    @Override
    public void onPause() {
        loge("pause");
        super.onPause();
        // Twins with onResume
        // Save the time spent on this level so far
        long delay = System.currentTimeMillis() - resumeTime;
        // Stores total time on the level: 40000 ms saved earlier plus 15000 ms since resume gives
        // 55000.
        RatePrefs.setLevelTime(getContext(), delay + elapsedTime);
    }

    @Override
    public void onResume() {
        loge("resum");
        super.onResume();
        // Remember when this level was resumed
        resumeTime = System.currentTimeMillis();
        // prefs is set in onCreateView, which always runs before onResume.
        int currentLevel = prefs.getCurrentLevel();
        if (currentLevel == levelId) {
            // Same level, restore the saved time
            long time = RatePrefs.getLevelTime(getContext());
            // -1 means no time was saved, counted as zero.
            if (time == -1) {
                time = 0;
            }
            elapsedTime = time;
        } else {
            // Another level, reset elapsedTime
            RatePrefs.resetLevelTime(getContext());
            elapsedTime = 0;
            levelId = currentLevel;
        }
    }

    @Override
    public void onStop() {
        loge("stop");
        super.onStop();
        // get rid of soundpool
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    private Typeface getFont() {
        return FontLoader.load(getActivity());
    }

    private void buildChooseBars(String answer, LayoutInflater inflater) {
        // Setup answer and filler array so that we will be able to fill letters
        // properly under various conditions
        chooseTop.removeAllViews();
        chooseBottom.removeAllViews();
        // The pool supplies exactly the non-answer slots: a 5-letter answer needs 9 fillers out of
        // 14.
        char[] pool = LetterShift.shiftLetters(answer.charAt(0), 14 - answer.length());
        boolean[] ansLetLocs = new boolean[14];
        int fillerStart = 0;
        int answerStart = 0;
        Random rand = new Random();
        // Randomize answer letters with this array before placement to choosers
        ArrayList<Integer> lettersIn = new ArrayList<>(answer.length());
        for (int i = 0; i < answer.length(); i++) {
            lettersIn.add(i);
        }
        Collections.shuffle(lettersIn);
        // Fill the locations for answer letters, be sure to have different indices
        for (int i = 0; i < answer.length(); i++) {
            // Retries on a taken slot until every answer letter has its own location. The answer
            // must have at most 14 letters, or this never ends.
            int loc = rand.nextInt(14);
            if (ansLetLocs[loc]) {
                i = i - 1;
            } else {
                ansLetLocs[loc] = true;
            }
        }

        // Use pool in order, distribute from top bar to bottom bar
        int location_index = 0;
        // The top bar takes location indices 0-6 and the bottom bar continues at 7-13, matching
        // getButton and chooseClick.
        for (int i = 0; i < 14 / 2; i++) {
            inflater.inflate(R.layout.choosebar_element, chooseTop, true);
            Button chooseBut = (Button) chooseTop.getChildAt(i);

            char addedLetter;
            // Answer letters are used in shuffled order and fillers in pool order. Together they
            // fill all 14 slots.
            if (ansLetLocs[location_index]) {
                // Take the next shuffled answer letter
                int index = lettersIn.get(answerStart);
                addedLetter = answer.charAt(index);
                answerStart++;
            } else {
                // This is a filler, taken from the pool in order
                addedLetter = pool[fillerStart];
                fillerStart++;
                // Announce we are a filler
                isFiller[location_index] = true;
            }
            // A filler that happens to equal an answer letter is also marked here.
            if (answer.indexOf(addedLetter) != -1) {
                // Announce we are a correct word member
                inAnswer[location_index] = true;
            }

            chooseBut.setTypeface(getFont());
            // Letters are shown in upper case, which is why isAnswerCorrect ignores case.
            chooseBut.setText(String.valueOf(addedLetter).toUpperCase());
            chooseBut.setOnClickListener(chooseClick);

            location_index++;
        }

        // After processing the first half, bring in the help button
        inflater.inflate(R.layout.choosebar_spec_top, chooseTop, true);
        // Inflated after the seven letters, so it is always child 7.
        Button specBut = (Button) chooseTop.getChildAt(7);
        specBut.setTypeface(getFont());
        specBut.setOnClickListener(new View.OnClickListener() {
            // A special help button on chooser 1st row is clicked, take to new Activity.
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HelpActivity.class);
                startActivityForResult(intent, 1338);
            }
        });

        for (int i = 0; i < 14 / 2; i++) {
            inflater.inflate(R.layout.choosebar_element, chooseBottom, true);
            Button chooseBut = (Button) chooseBottom.getChildAt(i);

            char addedLetter;
            if (ansLetLocs[location_index]) {
                // Take the next shuffled answer letter
                int index = lettersIn.get(answerStart);
                addedLetter = answer.charAt(index);
                answerStart++;
            } else {
                // This is a filler, taken from the pool in order
                addedLetter = pool[fillerStart];
                fillerStart++;
                // Announce we are a filler
                isFiller[location_index] = true;
            }
            if (answer.indexOf(addedLetter) != -1) {
                // Announce we are a correct word member
                inAnswer[location_index] = true;
            }

            chooseBut.setTypeface(getFont());
            chooseBut.setText(String.valueOf(addedLetter).toUpperCase());
            chooseBut.setOnClickListener(chooseClick);

            location_index++;
        }

        // After processing the bottom half, bring in the coins button
        inflater.inflate(R.layout.choosebar_spec_bot, chooseBottom, true);
        // Child 7 of the bottom bar, after its seven letters.
        Button specForBuy = (Button) chooseBottom.getChildAt(7);
        specForBuy.setTypeface(getFont());
        specForBuy.setOnClickListener(coinsClick);
    }

    // Retrieve choose bar button at index. Shall not call for nonexistent index
    private Button getButton(int chosenIndex) {
        // Indices 0-13 only. Anything 14 or above yields null.
        if (chosenIndex >= 14) {
            return null;
        }
        // Which layout does it belong to?
        LinearLayout source;
        // Example: index 9 is child 2 of the bottom bar.
        if (chosenIndex < 14 / 2) {
            source = chooseTop;
        } else {
            source = chooseBottom;
            // Also adjust the chosenIndex to the proper layout index, by subtracting
            chosenIndex -= 14 / 2;
        }
        return (Button) source.getChildAt(chosenIndex);
    }

    /**
     * If no images exist for the current level, the whole layout is replaced with the end screen.
     */
    private void loadLevel(View rootView, LayoutInflater inflater) {
        // Read the puzzle images to display
        puzzles = ImageRepository.getInstance(getActivity()).getImages(
                prefs.getCurrentLevel(), getActivity());
        // If we ran out of game levels, show a done message and quit
        if (puzzles == null) {
            mainLayout.removeAllViews();
            inflater.inflate(R.layout.endgame_pic, mainLayout, true);

            TextView textView = mainLayout.findViewById(R.id.txt_endgame);
            textView.setTypeface(FontLoader.load(getActivity()));
            return;
        }

        int wordLength = getAnswer().length();

        // Display image of the level, made as high as it is wide
        puzzleImage.post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout so the measured width is known. The null check covers a view
                // destroyed before the post ran.
                if (puzzleImage != null) {
                    ViewGroup.LayoutParams layoutParams = puzzleImage.getLayoutParams();
                    layoutParams.height = puzzleImage.getMeasuredWidth();
                    puzzleImage.setLayoutParams(layoutParams);
                    // Only the first image is shown.
                    puzzleImage.setImageBitmap(puzzles[0].getBitmap());
                }
            }
        });

        // Implement the answer bar according to the word size
        answerIndices = new int[wordLength];
        // this is how we recognise a button alone later on
        chosenButtons = new Button[wordLength];
        // this is how we recognise the char alone later on
        answerChars = new char[wordLength];
        // Per-slot flags must be cleared, because arrays of 14 are reused across levels.
        for (int i = 0; i < inAnswer.length; i++) {
            inAnswer[i] = false;
            isFiller[i] = false;
            locked[i] = false;
        }
        for (int i = 0; i < answerIndices.length; i++) {
            // -1 marks an empty answer slot throughout this class.
            answerIndices[i] = -1;
        }
        // build buttons for both answer bar and choose bars
        buildAnswerBar(wordLength, inflater);
        // we know the answer, since we read the images from repository
        buildChooseBars(getAnswer(), inflater);
    }

    private boolean allSlotsFilled() {
        for (int i = 0; i < answerIndices.length; i++) {
            if (answerIndices[i] == -1) {
                return false;
            }
        }
        return true;
    }

    private boolean isAnswerCorrect() {
        // answerChars holds upper-cased button text, so case is ignored.
        String chosenWord = String.valueOf(answerChars);
        return chosenWord.equalsIgnoreCase(getAnswer());
    }

    // only called when chooseIndex is verified to be correct letter and not placed already
    // for the data we got, this can only then be positioned at a non-selected position
    private void placeLetter(int chooseIndex, int answerBarIndex) {
        // Same bookkeeping as chooseClick, but the caller chooses the slot.
        Button answerButton = answerButtons[answerBarIndex];
        Button chosenButton = getButton(chooseIndex);

        // start transition, similar to choose click
        playTransition(answerButton);
        playTransition(chosenButton);

        // register state with location information
        answerIndices[answerBarIndex] = chooseIndex;
        // populate letter text to answer button
        answerButtons[answerBarIndex].setText(chosenButton.getText());
        // this is how we recognise a button alone later on
        chosenButtons[answerBarIndex] = chosenButton;
        // this is how we recognise the char alone later on
        answerChars[answerBarIndex] = chosenButton.getText().charAt(0);

        checkAnswer();
    }

    /**
     * Linear scan over the answer slots. An index is placed when any slot holds it.
     */
    private boolean isPlaced(int chooseIndex) {
        for (int i = 0; i < answerIndices.length; i++) {
            if (answerIndices[i] == chooseIndex) {
                return true;
            }
        }
        return false;
    }

    // start a transition effect in given button
    private void playTransition(Button button) {
        ((TransitionDrawable) (button.getBackground())).startTransition(700);
    }

    // reverse a transition effect in given button
    private void undoTransition(Button button) {
        ((TransitionDrawable) (button.getBackground())).reverseTransition(700);
    }

    /**
     * Skips the sound entirely when volume is off in the game settings.
     */
    private void playSuccessSound() {
        if (!prefs.isVolumeOn()) {
            return;
        }

        loadSound();
        // Right after a reload the clip is still loading, so this success plays silently.
        if (!soundLoaded) {
            return;
        }

        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Scales by the music stream level: 6 of 15 gives 0.4.
        float volume = actualVolume / maxVolume;

        soundPool.play(soundId, volume, volume, 1, 0, 1f);
    }

    /**
     * Called after every placement. A wrong full answer shakes the bar but leaves the letters in
     * place.
     */
    private void checkAnswer() {
        // only continue from here if all slots are filled
        if (!allSlotsFilled()) {
            return;
        }

        // we are at the right track, so compare chosen word now
        boolean correct = isAnswerCorrect();

        if (correct) {
            finishLevel();
        } else { // Wrong: log wrong answer event, shake the answer bar
            logWrongPass(levelId);

            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
            answerBar.startAnimation(animation);
        }
    }

    private void finishLevel() {
        // Logged before advanceLevel so the finished level number is reported. Time is the current
        // session plus earlier saved time.
        logLevelUp(prefs.getCurrentLevel(), System.currentTimeMillis() - resumeTime + elapsedTime);

        // Also adds the 10-coin bonus for the level.
        prefs.advanceLevel();
        playSuccessSound();
        // reset the saved time for the new level
        RatePrefs.resetLevelTime(getContext());
        // get congratulations and next button
        Intent intent = new Intent(getActivity(), InterLevelActivity.class);
        // On return, request code 1337 loads the next level.
        startActivityForResult(intent, 1337);
    }

    private void buildAnswerBar(final int wordLength, LayoutInflater inflater) {
        answerButtons = new Button[wordLength];
        answerBar.removeAllViews();

        for (int i = 0; i < wordLength; i++) {
            inflater.inflate(R.layout.answerbar_element, answerBar, true);
            answerBar.getChildAt(i).setOnClickListener(answerClick);
            // Children are inflated in order, so child i is answer slot i.
            answerButtons[i] = (Button) answerBar.getChildAt(i);
            answerButtons[i].setTypeface(getFont());
        }

        // weight the buttons so that they will be shortened if width is not enough
        answerBar.post(new Runnable() {
            @Override
            public void run() {
                if (answerBar == null) {
                    // view is already destroyed, won't continue
                    return;
                }
                int width = answerBar.getWidth();
                // Right edge of the last button. Beyond the bar width means the buttons overflow.
                int lastPos = answerBar.getChildAt(wordLength - 1).getRight();

                if (lastPos > width) {
                    // Register 1 weight to all elements, but last one has different margin
                    // so set in its own
                    LinearLayout.LayoutParams lp =
                            (LinearLayout.LayoutParams) answerBar.getChildAt(0).
                                    getLayoutParams();
                    // The first child's params object is shared by all but the last button.
                    lp.weight = 1;
                    for (int i = 0; i < wordLength - 1; i++) {
                        answerBar.getChildAt(i).setLayoutParams(lp);
                    }

                    lp = (LinearLayout.LayoutParams) answerBar.getChildAt(
                            wordLength - 1).getLayoutParams();
                    lp.weight = 1;
                    // The last button gets its own params so its right margin can be dropped.
                    lp.rightMargin = 0;
                    answerBar.getChildAt(wordLength - 1).setLayoutParams(lp);

                    answerBar.postInvalidate();
                }
            }
        });
    }

    private void showHelpError(int action) {
        Toast.makeText(getActivity(), R.string.couldnt_use_help, Toast.LENGTH_LONG).show();

        // Refunds match the costs logged for actions 0 (25) and 1 (35). Other actions never fail,
        // so the default is not reached.
        int penalty;
        // The cost of the help that couldn't be used
        switch (action) {
            case 0:
            penalty = 25;
            break;

            case 1:
            penalty = 35;
            break;

            default:
            penalty = 35;
            break;
        }

        // Add the cost back to our balance
        prefs.addCoins(penalty);
        // Reflect the changes to the UI status
        ((HostingActivity) getActivity()).refreshTopFragment();
    }

    private boolean removeWrongLetter() {
        boolean removed = false;
        // if there are wrong letters on field, dim the first one
        for (int i = 0; i < 14; i++) {
            // Locks the first wrong, unplaced and unlocked letter in index order. Only one letter
            // per use.
            if ((locked[i] == false) && (!isPlaced(i)) && isWrongLetter(i)) {
                // dim it and announce it is locked
                Button button = getButton(i);
                playTransition(button);
                locked[i] = true;
                removed = true;
                break;
            }
        }
        return removed;
    }

    private boolean isWrongLetter(int index) {
        // Any exception while reading the button counts as "not wrong".
        try {
            Button button = getButton(index);
            char letter = button.getText().charAt(0);
            int countRem = countRemainingLetter(letter);
            int countAns = countInAnswer(letter);
            // More unlocked buttons with this letter than the answer needs means
            // one of them is a wrong filler letter
            if (countRem > countAns) {
                return true;
            }
        } catch (Exception exc) {
            Log.d("HOSTGAMEFR", "exc caught");
        }
        return false;
    }

    /**
     * Counts placed buttons too. Locked ones are excluded.
     */
    private int countRemainingLetter(char letter) {
        // count the unlocked choose bar buttons showing this letter
        int leftover = 0;
        for (int j = 0; j < 14; j++) {
            if ((locked[j] == false) && (getButton(j).getText().charAt(0) == letter)) {
                leftover = leftover + 1;
            }
        }
        return leftover;
    }

    private String getAnswer() {
        return ImageRepository.getInstance(getActivity()).
                getQuestion(prefs.getCurrentLevel());
    }

    private boolean autoPlaceLetter() {
        boolean letterPlaced = false;
        // Find a wanted letter that we haven't placed already
        for (int i = 0; i < 14; i++) {
            // Takes the first eligible choose index in order 0-13. An index with no free matching
            // slot is skipped.
            if (isLetterInAnswer(i) && (!isPlaced(i)) && (!locked[i])) {
                // place this letter in a free slot where the answer has it
                int answerBarIndex = findSlotFor(i);
                if (answerBarIndex != -1) {
                    placeLetter(i, answerBarIndex);
                    letterPlaced = true;
                    break;
                }
            }
        }
        return letterPlaced;
    }

    // first free answer slot whose answer letter equals the letter of the given choose button,
    // -1 if there is none
    private int findSlotFor(int chooseIndex) {
        LinearLayout source;
        // Maps choose indices 7-13 to bottom bar children 0-6, so 9 becomes child 2.
        if (chooseIndex >= 7) {
            source = chooseBottom;
            chooseIndex -= 7;
        } else {
            source = chooseTop;
        }
        char letter = ((Button) source.getChildAt(chooseIndex)).getText().charAt(0);
        for (int i = 0; i < getAnswer().length(); i++) {
            // Compares against the answer exactly as stored.
            if (getAnswer().charAt(i) == letter && answerIndices[i] == -1) {
                return i;
            }
        }
        return -1;
    }

    private boolean isLetterInAnswer(int index) {
        Button button = getButton(index);
        char letter = button.getText().charAt(0);
        for (char ansLetter : getAnswer().toCharArray()) {
            if (letter == ansLetter) {
                return true;
            }
        }
        return false;
    }

    private int countInAnswer(char c) {
        int inAnswer = 0;
        for (char ansLetter : getAnswer().toCharArray()) {
            if (ansLetter == c) {
                inAnswer = inAnswer + 1;
            }
        }
        return inAnswer;
    }

    private void skipLevel() {
        // pass level
        finishLevel();
    }

    // log coins spent on a help to firebase
    private void logSpendCurrency(int level, String item, int cost) {
        Bundle params = new Bundle();

        // Add all related parameters
        params.putLong("level", level);
        params.putString("item_name", item);
        params.putLong("value", cost);

        FirebaseAnalytics.getInstance(getContext()).logEvent(
                "spend_virtual_currency", params);
    }

    private void logCoinsView(int level) {
        Bundle params = new Bundle();

        // Add all related parameters
        params.putLong("level", level);
        params.putString("item_category", "coins_list");

        FirebaseAnalytics.getInstance(getContext()).logEvent(
                "view_item_list", params);
    }

    private void logWrongPass(int level) {
        Bundle params = new Bundle();

        // Add all related parameters
        params.putLong("level", level);

        FirebaseAnalytics.getInstance(getContext()).logEvent(
                "wrong_pass", params);
    }

    private void logLevelUp(int levelNumber, long delay) {
        // Milliseconds to whole seconds: 95400 becomes 95.
        long duration = delay / 1000;
        Log.d("GAMEFRAG", String.format("smet: t %d, l %d", duration, levelNumber));

        Bundle params = new Bundle();
        params.putLong("level", levelNumber);
        params.putLong("value", duration);
        params.putLong("time", duration);

        FirebaseAnalytics.getInstance(getContext()).logEvent(
                "level_up", params);
    }

    private void loge(String s) {
        Log.d("GAMEFRAG", s);
    }
}
