/*
 * Runs a column-arithmetic calculator. Key handlers build two operands and an operator in Input,
 * output() mirrors that line into a WebView page through JavaScript, and the equals key normalizes
 * the operands before outputSolution picks an operation. Addition, subtraction and multiplication
 * render at once; division first probes the quotient in testDivision, offers options in a dialog,
 * then runs division and one of three locale-chosen renderers. Each renderer builds markup from
 * cell tags sized by css(), stores it as a row of table DATA and appends it to the page.
 * loadFromDatabase and reloadWebview rebuild the page from stored rows, and theme, grid and zoom
 * persist in the "Settings" preferences.
 */
package com.telvoro.columncalculator;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.ads.AdView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;

/**
 * Holds all calculator state in fields shared by the click handlers, the renderers and the
 * Runnables posted with runOnUiThread. The handlers run on the main thread, where runOnUiThread
 * executes its Runnable at once, so each Runnable below reads the Output that was just built.
 */
public class MainActivity extends AppCompatActivity{

    //Размеры ячеек и элементов
    double cellSize;
    /**
     * Width in pixels of the narrow cells for a decimal point or a period bracket (d6, d8, d10).
     * Digits beside a point shrink so that digit, point and digit still span whole cells: with
     * cellSize 40 and borderSize 3, d4 is 37 wide, and 37 + 6 + 37 = 80, which is two cells.
     */
    double symbolSize;
    /**
     * Font size in pixels written into every cell rule; the body itself gets font size 0, so only
     * text inside the cells shows.
     */
    double fontSize;
    /**
     * Thickness in pixels of the rules drawn under operands and around quotients. Cells that sit
     * against a rule lose this much height or width, so a 37-pixel cell plus a 3-pixel border
     * still fills one 40-pixel grid cell.
     */
    double borderSize;
    /**
     * Keyboard height captured by slide_keyboard on the first collapse, used as the target height
     * when the keyboard slides open again.
     */
    int KeyboardSize;

    //Параметры операции деления
    int residue;
    /**
     * Labels for the decimal-places spinner. outputSolution fills it with "1" to "30" plus "100",
     * or a shorter list when the quotient terminates, and the spinner listener parses the chosen
     * label into residue, the number of fractional quotient digits division() computes.
     */
    String [] residues;


    /**
     * Index in the quotient string of the first digit of the repeating period, set by
     * testDivision; -100 means no period was found. For 1 ÷ 6 the quotient "0.166" gives
     * startPeriod 3.
     */
    int startPeriod;
    /**
     * Index of the last period digit; the renderers stop drawing the quotient at this index. For 1
     * ÷ 6 it is 3, so the trailing repeat in "0.166" is dropped and "0.1(6)" is shown.
     */
    int endPeriod;

    /**
     * Fractional digits that testDivision found sufficient: 0 when the integer quotient is exact,
     * the digit count when the remainder reaches zero or the period closes, and -100 when neither
     * happens within 30 digits.
     */
    int findResidue;

    /**
     * Animator for the current keyboard slide; slide_keyboard replaces it on every toggle.
     */
    ValueAnimator anim;

    /**
     * Slot 0 is the first operand, slot 1 the operator and slot 2 the second operand, each an
     * empty string while unset. The operator slot holds the literal "+" or "-", or HTML character
     * references for × and ÷, so it can go into markup unchanged and outputSolution can match it
     * with contains.
     */
    ArrayList<String> Input = new ArrayList<String>();

    //0 число 1, 1 знак, 2 число 2

    //Данные для webview
    WebView webview;
    /**
     * Markup of the input line or of the latest result. It is a field so the Runnables handed to
     * runOnUiThread can read it; output() and each renderer replace it with a new buffer before
     * appending.
     */
    StringBuffer Output;
    /**
     * Complete HTML page built by loadFromDatabase and loaded into the WebView by reloadWebview.
     */
    StringBuffer OutputAll;
    /**
     * Stylesheet text produced by css() and copied into the page head by loadFromDatabase.
     */
    String css;

    AdView mAdView;
    Ad ad;


    //Клавиатура
    SquareButton button0, button1, button2, button3, button4, button5, button6, button7, button8, button9,
            buttonClear, buttonSettings, buttonRate,
            buttonPlus, buttonMinus, buttonMult, buttonDiv,
            buttonPoint, buttonDel, buttonEq;

    //Скрытие клавиатуры
    LinearLayoutCompat keyboard;
    /**
     * The two toggle buttons that collapse or reopen the keyboard; both call slide_keyboard and
     * both play the same rotation.
     */
    SquareButton HideKeyboard1, HideKeyboard2;

    //Настройки
    SharedPreferences sharedPref;
    /**
     * Style resource id read from the preferences key "Theme" and applied before the layout is
     * inflated.
     */
    int theme;
    /**
     * True once the keyboard has started collapsing. It is set inside the animator's update
     * listener, so it flips on the first animation frame, not at the moment of the tap.
     */
    boolean KeyboardHide;
    /**
     * True until the first collapse, which is the only moment the full keyboard height is measured
     * into KeyboardSize.
     */
    boolean firstTimeClose;
    /**
     * Whether the page background draws grid lines; persisted under "Cells" and read by css().
     */
    Boolean cells;

    /**
     * Rotation animations played on both toggle buttons: down_up when collapsing, up_down when
     * reopening.
     */
    Animation down_up;
    Animation up_down;
    Drawable arrow_down;
    Drawable arrow_up;

    /**
     * WebView zoom in percent. onScaleChanged keeps it current, onPause and onStop save it under
     * "Zoom", and reloadWebview applies it as the initial scale; clearing history resets it to
     * 100.
     */
    int currentScale;

    //Параметры для работы с БД
    DBLite dbLite;

    /**
     * Set by testDivision when the quotient terminates; outputSolution and the OK handler then cap
     * the requested digits at findResidue.
     */
    boolean withoutResidue;
    /**
     * Set by testDivision when a repeating period is found, and toggled by the period checkbox and
     * the remainder option; the renderers draw period marks only while it is true.
     */
    boolean withPeriod;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Preferences are read before setTheme and setContentView because a theme only applies to
        // views inflated after it is set. The defaults are the light style, 100 percent zoom and
        // grid cells on.
        sharedPref = getSharedPreferences("Settings",Context.MODE_PRIVATE);
        theme = sharedPref.getInt("Theme",R.style.AppLight);
        currentScale = sharedPref.getInt("Zoom", 100);
        cells = sharedPref.getBoolean("Cells", true);


        setTheme(theme);

        setContentView(R.layout.activity_main);

        // View lookups must follow setContentView, which creates these views.
        button1 = findViewById(R.id.button1);button2 = findViewById(R.id.button2);button3 = findViewById(R.id.button3);button4 = findViewById(R.id.button4);button5 = findViewById(R.id.button5);
        button6 = findViewById(R.id.button6);button7 = findViewById(R.id.button7);button8 = findViewById(R.id.button8);button9 = findViewById(R.id.button9);button0 = findViewById(R.id.button0);
        buttonPlus = findViewById(R.id.buttonPlus);buttonMinus = findViewById(R.id.buttonMinus);buttonMult = findViewById(R.id.buttonMult);buttonDiv = findViewById(R.id.buttonDiv);
        buttonPoint = findViewById(R.id.buttonPoint);buttonDel = findViewById(R.id.buttonDel);buttonEq = findViewById(R.id.buttonEq);buttonClear = findViewById(R.id.buttonClear);
        buttonSettings = findViewById(R.id.buttonSettings);buttonRate = findViewById(R.id.buttonRate);
        webview = findViewById(R.id.webview);
        keyboard = findViewById(R.id.keyboard);
        HideKeyboard1 = findViewById(R.id.HideKeyboard1);
        HideKeyboard2 = findViewById(R.id.HideKeyboard2);

        // JavaScript must be enabled because output(), the renderers and reloadWebview drive the
        // page through javascript: URLs that call input, addresult and scrollToElement. Pinch zoom
        // is allowed without on-screen buttons, and the resulting scale is tracked in
        // currentScale.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(false);
        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollBarEnabled(false);

        //Баннерная реклама
        mAdView = findViewById(R.id.adView);

        //БД
        dbLite = new DBLite(this);

        // The keyboard starts open and its full height is still unmeasured.
        firstTimeClose = true;
        KeyboardHide = false;

        down_up = AnimationUtils.loadAnimation(this, R.anim.rotate_center_down_up);
        up_down = AnimationUtils.loadAnimation(this, R.anim.rotate_center_up_down);
        arrow_down = getDrawable(R.drawable.arrow_down);
        arrow_up = getDrawable(R.drawable.arrow_up);


        down_up.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {}
        });

        // Both toggles share one handler, so either button collapses or reopens the keyboard.
        HideKeyboard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slide_keyboard();
            }
        });

        HideKeyboard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slide_keyboard();
            }
        });




        // The three slots must exist before any handler runs, since every handler reads
        // Input.get(0) to Input.get(2) without checking the size.
        Input.add("");
        Input.add("");
        Input.add("");

        // Cell metrics in CSS pixels. They must be set before onStart calls loadFromDatabase,
        // whose css() call writes them into every tag rule.
        cellSize = 40;
        fontSize = 30;
        borderSize = 3;
        symbolSize = 6;

        // Digits go to the first operand until an operator is set, then to the second.
        button0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Input.get(1).equals("")) {
                    // A zero is refused when the slot already holds an integer equal to zero, so
                    // "0" never becomes "00"; "0." still accepts zeros to make "0.0", and "10"
                    // becomes "100". The BigDecimal parse only runs when the slot is non-empty and
                    // has no point.
                    if (!(Input.get(0).length() > 0 && !Input.get(0).contains(".") && new BigDecimal(Input.get(0)).compareTo(BigDecimal.ZERO) == 0)) {
                        Input.set(0, Input.get(0).concat("0"));
                    }
                } else {
                    if (!(Input.get(2).length() > 0 && !Input.get(2).contains(".") && new BigDecimal(Input.get(2)).compareTo(BigDecimal.ZERO) == 0)) {
                        Input.set(2, Input.get(2).concat("0"));
                    }
                }
                output(true);
            }

        });

        // Each digit key follows this pattern: append to slot 0 while no operator is set, else to
        // slot 2. A digit typed after a lone zero gives "07", which the equals key later trims to
        // "7".
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Input.get(1).equals("")) {
                    Input.set(0, Input.get(0).concat("1"));
                }
                else {
                    Input.set(2, Input.get(2).concat("1"));
                }
                output(true);
            }

        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Input.get(1).equals("")) {
                    Input.set(0, Input.get(0).concat("2"));
                }
                else {
                    Input.set(2, Input.get(2).concat("2"));
                }
                output(true);            }
        });
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Input.get(1).equals("")) {
                    Input.set(0, Input.get(0).concat("3"));
                }
                else {
                    Input.set(2, Input.get(2).concat("3"));
                }
                output(true);            }
        });
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Input.get(1).equals("")) {
                    Input.set(0, Input.get(0).concat("4"));
                }
                else {
                    Input.set(2, Input.get(2).concat("4"));
                }
                output(true);            }
        });
        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Input.get(1).equals("")) {
                    Input.set(0, Input.get(0).concat("5"));
                }
                else {
                    Input.set(2, Input.get(2).concat("5"));
                }
                output(true);
            }
        });
        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Input.get(1).equals("")) {
                    Input.set(0, Input.get(0).concat("6"));
                }
                else {
                    Input.set(2, Input.get(2).concat("6"));
                }
                output(true);
            }
        });
        button7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Input.get(1).equals("")) {
                    Input.set(0, Input.get(0).concat("7"));
                }
                else {
                    Input.set(2, Input.get(2).concat("7"));
                }
                output(true);
            }
        });
        button8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Input.get(1).equals("")) {
                    Input.set(0, Input.get(0).concat("8"));
                }
                else {
                    Input.set(2, Input.get(2).concat("8"));
                }
                output(true);
            }
        });
        button9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Input.get(1).equals("")) {
                    Input.set(0, Input.get(0).concat("9"));
                }
                else {
                    Input.set(2, Input.get(2).concat("9"));
                }
                output(true);
            }
        });



        // An operator is accepted only after the first operand has digits. Pressing another
        // operator replaces the previous one and keeps any second operand already typed.
        buttonPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Input.get(0).equals("")) {
                    Input.set(1, "+");
                    output(true);
                }
            }
        });

        buttonMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Input.get(0).equals("")) {
                    Input.set(1, "-");
                    output(true);
                }            }
        });
        buttonMult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Input.get(0).equals("")) {
                    // Stored as an HTML character reference so the input line and results show ×;
                    // outputSolution compares against this exact string.
                    Input.set(1, "&#215;");
                    output(true);
                }            }
        });
        buttonDiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!Input.get(0).equals("")) {
                    // The ÷ reference string is what outputSolution and the equals key test for to
                    // recognise division.
                    Input.set(1, "&#247;");
                    output(true);
                }
            }
        });

        // Deletes from the rightmost non-empty slot: second operand first, then the operator, then
        // the first operand. For ["12","+","3"], successive presses give ["12","+",""], then
        // ["12","",""], then ["1","",""].
        buttonDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Input.get(2).length() > 0) {
                    if (Input.get(2).length() == 1) {
                        Input.set(2, "");
                    } else {
                        Input.set(2, Input.get(2).substring(0, Input.get(2).length() - 1));
                    }
                } else if (!Input.get(1).equals("")) {
                    Input.set(1, "");
                } else {
                    if (Input.get(0).length() > 0) {
                        if (Input.get(0).length() == 1) {
                            Input.set(0, "");
                        } else {
                            Input.set(0, Input.get(0).substring(0, Input.get(0).length() - 1));
                        }
                    }
                }
                output(true);
            }
        });

        buttonPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A point is added only if the slot has none yet. An empty slot gets "0." so an
                // operand never starts with a point, and a slot that already has a point is left
                // unchanged.
                if(Input.get(1).equals("")) {
                    if (!Input.get(0).contains(".") && !Input.get(0).equals(""))
                        Input.set(0, Input.get(0).concat("."));
                    else if (Input.get(0).equals("")) Input.set(0, Input.get(0).concat("0."));
                }
                else {
                    if (!Input.get(2).contains(".") && !Input.get(2).equals(""))
                        Input.set(2, Input.get(2).concat("."));
                    else if (Input.get(2).equals("")) Input.set(2, Input.get(2).concat("0."));
                }
                output(true);

            }
        });

        buttonEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until all three slots are filled.
                if (!(Input.get(0).length()==0 || Input.get(1).length()==0 || Input.get(2).length()==0)) {
                    // Division by zero is refused with a toast before any normalization, so the
                    // operands stay as typed.
                    if(Input.get(1).equals("&#247;") && new BigDecimal(Input.get(2)).compareTo(BigDecimal.ZERO) == 0){
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.division_by_zero), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Removes a single leading zero that is followed by a digit, as typing 0 then
                    // 7 produces "07"; "0.5" keeps its zero because its second character is the
                    // point.
                    if(Input.get(0).length()>1 && Input.get(0).charAt(0)=='0' && Input.get(0).charAt(1)!='.')
                        Input.set(0,Input.get(0).substring(1));
                    if(Input.get(2).length()>1 && Input.get(2).charAt(0)=='0' && Input.get(2).charAt(1)!='.')
                        Input.set(2,Input.get(2).substring(1));
                    // Trailing zeros are stripped only when the operand has a point, so "2.500"
                    // becomes "2.5" while "100" is untouched. This must run before the point check
                    // below: "3.0" becomes "3." here and then "3".
                    while ((Input.get(0).contains(".") && Input.get(0).charAt(Input.get(0).length()-1)=='0'))
                        Input.set(0,Input.get(0).substring(0, Input.get(0).length() - 1));
                    while ((Input.get(2).contains(".") && Input.get(2).charAt(Input.get(2).length()-1)=='0'))
                        Input.set(2,Input.get(2).substring(0, Input.get(2).length() - 1));
                    // A point left dangling at the end, typed as "5." or left by the zero
                    // stripping above, is removed. Integer operands then carry no point at all, so
                    // the operations send them down their BigInteger paths.
                    if(Input.get(0).charAt(Input.get(0).length()-1)=='.')
                        Input.set(0,Input.get(0).substring(0, Input.get(0).length() - 1));
                    if(Input.get(2).charAt(Input.get(2).length()-1)=='.')
                        Input.set(2,Input.get(2).substring(0, Input.get(2).length() - 1));
                    // Input is not cleared here; each renderer clears it after appending its
                    // result, and a cancelled division dialog leaves the normalized operands in
                    // place.
                    outputSolution();
                }
            }
        });

        // Empties all three slots; output(true) then shows only the arrow and scrolls to it.
        buttonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Input.set(0,"");
                Input.set(1,"");
                Input.set(2,"");
                output(true);
            }
        });

        buttonRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogRate dialogRate = new DialogRate(MainActivity.this);
                dialogRate.show();
            }
        });

        // The settings dialog is built anew on each tap, and its controls are looked up on the
        // dialog after setContentView.
        buttonSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog dialog = new Dialog(MainActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_settings);
                dialog.show();


                SwitchCompat themeswitch = dialog.findViewById(R.id.switchTheme);
                Button buttonOk = dialog.findViewById(R.id.buttonOk);
                Button buttonCancel = dialog.findViewById(R.id.buttonCancel);
                Button buttonDelHistory = dialog.findViewById(R.id.DelHistory);
                Button DisableAd = dialog.findViewById(R.id.DisableAd);
                final CheckBox showCells = dialog.findViewById(R.id.showSells);

                // The controls start from the current theme and grid settings.
                if(theme==R.style.AppDark) themeswitch.setChecked(true);
                else themeswitch.setChecked(false);

                if(cells) showCells.setChecked(true);
                else showCells.setChecked(false);

                if(MainActivity.this.ad.AdFree || MainActivity.this.ad.RewardedAdFail) DisableAd.setVisibility(View.GONE);

                // Deletes every stored result row, resets zoom to 100 percent, rebuilds the page
                // from the now empty table and reloads it. The typed input survives in Input and
                // is redrawn by onPageFinished.
                buttonDelHistory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SQLiteDatabase db = dbLite.getWritableDatabase();
                        db.delete("DATA", null, null);

                        currentScale = 100;
                        loadFromDatabase();
                        reloadWebview();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.history_was_cleared), Toast.LENGTH_SHORT).show();
                    }
                });

                DisableAd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity.this.ad.RewardedVideoShow(DisableAd);
                    }
                });

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

                // The checkbox and switch listeners save their changes as soon as they fire, so OK
                // and Cancel both only close the dialog.
                buttonOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

                // Saves the choice and updates the field, then rebuilds the page, since
                // loadFromDatabase calls css(), which reads cells. The reload makes the grid
                // appear or disappear at once.
                showCells.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sharedPref = getSharedPreferences("Settings",Context.MODE_PRIVATE);
                        Editor editor = sharedPref.edit();
                        if(showCells.isChecked()) {
                            editor.putBoolean("Cells", true);
                            cells = true;
                        }
                        else {
                            editor.putBoolean("Cells", false);
                            cells = false;
                        }
                        // commit writes synchronously, so the value is stored before the page is
                        // rebuilt.
                        editor.commit();
                        loadFromDatabase();
                        reloadWebview();

                    }
                });

                // A theme change is saved, then the activity is finished and restarted with its
                // own intent. onCreate reads "Theme" and applies it before inflating, the only
                // point where setTheme takes effect.
                themeswitch.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener () {
                    @Override
                    public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
                        sharedPref = getSharedPreferences("Settings",Context.MODE_PRIVATE);
                        Editor editor = sharedPref.edit();
                        if(isChecked) editor.putInt("Theme", R.style.AppDark);
                        else  editor.putInt("Theme",R.style.AppLight);
                        editor.commit();
                        dialog.cancel();

                        Intent intent=getIntent();
                        finish();
                        startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * Builds the input line as a single-quoted JavaScript string with one cell per character and
     * passes it to the page's input function. Integer digits use full d1 cells, the digits on
     * either side of a point use 37-pixel d4 cells, and the point uses a 6-pixel d6 cell, so "1.5"
     * spans exactly two 40-pixel cells. The scroll flag selects whether the page then scrolls to
     * the new content.
     */
    public void output (final boolean scroll){

        Output = new StringBuffer();
        // The markup is wrapped in single quotes to form a JavaScript string argument; the tags
        // here use only double quotes, so the literal is not cut short.
        Output.append("'");
        for(int i = 0; i< Input.get(0).length(); i++){

            // The neighbour checks give the digit before a point and the digit after it the narrow
            // d4 cell. The last character gets id "last" only if no operator or second operand
            // follows, since scrolling targets that id.
            if(i<Input.get(0).length()-1 && Input.get(0).charAt(i+1) == '.'){
                if(i == Input.get(0).length()-1 && Input.get(1).length()==0 && Input.get(2).length()==0) Output.append("<d4  id=\"last\">");
                else Output.append("<d4>");
                Output.append(Input.get(0).charAt(i));
                Output.append("</d4>");
            }
            else if(Input.get(0).charAt(i)=='.') {
                if(i == Input.get(0).length()-1 && Input.get(1).length()==0 && Input.get(2).length()==0) Output.append("<d6  id=\"last\">");
                else Output.append("<d6>");
                Output.append(Input.get(0).charAt(i));
                Output.append("</d6>");
            }
            else if(i>0 && Input.get(0).charAt(i-1) == '.'){
                if(i == Input.get(0).length()-1 && Input.get(1).length()==0 && Input.get(2).length()==0) Output.append("<d4  id=\"last\">");
                else Output.append("<d4>");
                Output.append(Input.get(0).charAt(i));
                Output.append("</d4>");
            }
            else {
                if(i == Input.get(0).length()-1 && Input.get(1).length()==0 && Input.get(2).length()==0) Output.append("<d1  id=\"last\">");
                else Output.append("<d1>");
                Output.append(Input.get(0).charAt(i));
                Output.append("</d1>");
            }

        }

        // Once the first operand has digits, an operator cell is always added, left empty if no
        // operator is set yet, so the cell after the number exists. It carries id "last" while the
        // second operand is empty.
        if(Input.get(0).length() > 0){
            if(Input.get(2).length()==0) Output.append("<d1  id=\"last\">");
            else Output.append("<d1>");
            Output.append(Input.get(1));
            Output.append("</d1>");
        }

        // The second operand uses the same point-aware cells; it is the final element, so its last
        // character always gets id "last".
        for(int i = 0; i< Input.get(2).length(); i++){

            if(i<Input.get(2).length()-1 && Input.get(2).charAt(i+1) == '.'){
                if(i == Input.get(2).length()-1) Output.append("<d4  id=\"last\">");
                else Output.append("<d4>");
                Output.append(Input.get(2).charAt(i));
                Output.append("</d4>");
            }
            else if(Input.get(2).charAt(i)=='.') {
                if(i == Input.get(2).length()-1) Output.append("<d6  id=\"last\">");
                else Output.append("<d6>");
                Output.append(Input.get(2).charAt(i));
                Output.append("</d6>");
            }
            else if(i>0 && Input.get(2).charAt(i-1) == '.'){
                if(i == Input.get(2).length()-1) Output.append("<d4  id=\"last\">");
                else Output.append("<d4>");
                Output.append(Input.get(2).charAt(i));
                Output.append("</d4>");
            }
            else {
                if(i == Input.get(2).length()-1) Output.append("<d1  id=\"last\">");
                else Output.append("<d1>");
                Output.append(Input.get(2).charAt(i));
                Output.append("</d1>");
            }

        }

        Output.append("<br/> <d1></d1> <br/>");

        Output.append("'");


        // Click handlers and onPageFinished both run on the main thread, so runOnUiThread executes
        // this at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The page's input function replaces the contents of the input div with the arrow
                // and then this markup, so each call redraws the whole line.
                webview.loadUrl("javascript:input(" + Output.toString() + ")");

                if (scroll) {
                    // With all slots empty, no element has id "last", so the scroll target is the
                    // arrow cell.
                    if (Input.get(0).length() == 0 && Input.get(1).length() == 0 && Input.get(2).length() == 0)
                        webview.loadUrl("javascript:scrollToElement('arrow')");
                    else webview.loadUrl("javascript:scrollToElement('last')");
                }
            }
        });


    }

    /**
     * Generates the page stylesheet from the cell metrics, the theme colours and the cells flag.
     * Every custom tag is an inline block of fixed size whose width and height combine cellSize,
     * borderSize and symbolSize, so a row of mixed cells stays on the 40-pixel grid. The result
     * takes effect only when loadFromDatabase builds a new page, so that call must follow any
     * change to a metric, the theme or the grid.
     */
    public void css(){

        StringBuffer css = new StringBuffer("");
        int color;

        //Считывание цвета из resources
        TypedValue typedValue = new TypedValue();
        Resources.Theme currentTheme = getTheme();
        // Theme attributes are resolved to colours so that the HTML background and text match the
        // active app theme; the resolved data is a packed ARGB integer.
        currentTheme.resolveAttribute(R.attr.background, typedValue, true);
        color = typedValue.data & 0x00FFFFFF;  // оставляем только последние 6 знаков (чтоб не было неожиданного приведения типов)
        // %06X pads to six hex digits, so a resolved 0xFF0A0A0A becomes "#0A0A0A" with its leading
        // zeros kept.
        String background = String.format("#%06X", (0xFFFFFF & color));  // переводим в #hex

        currentTheme.resolveAttribute(R.attr.textcolor_main, typedValue, true);
        color = typedValue.data & 0x00FFFFFF;  // оставляем только последние 6 знаков (чтоб не было неожиданного приведения типов)
        String textcolor_main = String.format("#%06X", (0xFFFFFF & color));  // переводим в #hex


        css.append("body {");
        css.append("-webkit-user-select: none;");
        css.append("-ms-user-select: none;");
        css.append("user-select: none;");
        css.append("white-space: nowrap;");
        css.append("font-family: Arial;");
        // A body font size of 0 makes the whitespace between inline tags zero-width, so cells
        // touch exactly; each tag rule sets fontSize again for its own text.
        css.append("font-size: 0px;");
        css.append("font-stretch: condensed;");
        css.append("font-variant-numeric: tabular-nums;");
        css.append("min-width: ");
        // With cellSize 40 the page is at least 1600 pixels each way, so the grid fills the view
        // even when few results exist.
        css.append(cellSize*40);
        css.append("px;");
        css.append("min-height: ");
        css.append(cellSize*40);
        css.append("px;");
        css.append("color: ");
        css.append(textcolor_main);
        css.append(";");

        if(cells) {
            // Two 1-pixel gradients, one horizontal and one vertical, repeated every cellSize
            // pixels, draw the grid over the theme background colour.
            css.append("background: linear-gradient( #b2b2b2, transparent 1px), linear-gradient( 90deg, #b2b2b2, transparent 1px), ");
            css.append(background);
            css.append(";");
            css.append("background-size: ");
            css.append(cellSize);
            css.append("px ");
            css.append(cellSize);
            css.append("px;");
            css.append("background-position: left top;");
        }
        else {
            css.append("background: ");
            css.append(background);
            css.append(";");
        }


        // One cell of padding at the top and left; the grid tiles start at the top-left corner, so
        // cells placed after the padding start on grid lines.
        css.append("padding-top: ");
        css.append(cellSize);
        css.append("px;");
        css.append("padding-left: ");
        css.append(cellSize);
        css.append("px;");
        css.append("margin: 0;");
        css.append("}");

        // Highlight band behind the input line: one pixel taller than a cell, and pulled left by
        // one cell to cover the body's left padding.
        css.append("div.input {");
        css.append("width: 110%;");
        css.append("height: ");
        css.append(cellSize+1);
        css.append("px;");
        css.append("padding: 0;");
        css.append("margin-left: ");
        css.append(-cellSize);
        css.append("px;");
        css.append("background: rgba(216, 27, 96, 0.3);");
        css.append("}");

        // d1 is the full cell, cellSize square, with a line height equal to its height so the
        // glyph sits centred.
        css.append("d1 {");
        css.append("font-size: ");
        css.append(fontSize);
        css.append("px;");
        css.append("text-align: center;");
        css.append("vertical-align: middle;");
        css.append("width: ");
        css.append(cellSize);
        css.append("px; ");
        css.append("max-width: ");
        css.append(cellSize);
        css.append("px; ");
        css.append("height: ");
        css.append(cellSize);
        css.append("px;");
        css.append("max-height: ");
        css.append(cellSize);
        css.append("px;");
        css.append("line-height: ");
        css.append(cellSize);
        css.append("px;");
        css.append("display:inline-block;");
        css.append("padding: 0;");
        css.append("margin: 0;");
        css.append("}");

        // d2 is 37 by 37 with the default metrics; divisionOut3 uses it for the first dividend
        // digit, where the bracket's 3-pixel left border plus 37 pixels makes one cell.
        css.append("d2 {");
        css.append("font-size: ");
        css.append(fontSize);
        css.append("px;");
        css.append("text-align: center;");
        css.append("vertical-align: middle;");
        css.append("width: ");
        css.append(cellSize-borderSize);
        css.append("px; ");
        css.append("max-width: ");
        css.append(cellSize-borderSize);
        css.append("px; ");
        css.append("height: ");
        css.append(cellSize-borderSize);
        css.append("px;");
        css.append("max-height: ");
        css.append(cellSize-borderSize);
        css.append("px;");
        css.append("line-height: ");
        css.append(cellSize-borderSize);
        css.append("px;");
        css.append("display:inline-block;");
        css.append("padding: 0;");
        css.append("margin: 0;");
        css.append("}");

        // d3 keeps full width but loses borderSize of height; it fills rows that sit next to a
        // horizontal rule, such as the second operand above the sum line.
        css.append("d3 {");
        css.append("font-size: ");
        css.append(fontSize);
        css.append("px;");
        css.append("text-align: center;");
        css.append("vertical-align: middle;");
        css.append("width: ");
        css.append(cellSize);
        css.append("px; ");
        css.append("max-width: ");
        css.append(cellSize);
        css.append("px; ");
        css.append("height: ");
        css.append(cellSize-borderSize);
        css.append("px;");
        css.append("max-height: ");
        css.append(cellSize-borderSize);
        css.append("px;");
        css.append("line-height: ");
        css.append(cellSize-borderSize);
        css.append("px;");
        css.append("display:inline-block;");
        css.append("padding: 0;");
        css.append("margin: 0;");
        css.append("}");

        // d4 loses borderSize of width and keeps full height, so a digit on each side of a 6-pixel
        // point gives 37 + 6 + 37 = 80 pixels, two cells.
        css.append("d4 {");
        css.append("font-size: ");
        css.append(fontSize);
        css.append("px;");
        css.append("text-align: center;");
        css.append("vertical-align: middle;");
        css.append("width: ");
        css.append(cellSize-borderSize);
        css.append("px; ");
        css.append("max-width: ");
        css.append(cellSize-borderSize);
        css.append("px; ");
        css.append("height: ");
        css.append(cellSize);
        css.append("px;");
        css.append("max-height: ");
        css.append(cellSize);
        css.append("px;");
        css.append("line-height: ");
        css.append(cellSize);
        css.append("px;");
        css.append("display:inline-block;");
        css.append("padding: 0;");
        css.append("margin: 0;");
        css.append("}");

        // d5 is a full-width holder two cells high with zero line height, used for the operator
        // sign and for extra leading columns beside two-row operand blocks.
        css.append("d5 {");
        css.append("font-size: ");
        css.append(fontSize);
        css.append("px;");
        css.append("display:inline-block;");
        css.append("text-align: center;");
        css.append("vertical-align: middle;");
        css.append("width: ");
        css.append(cellSize);
        css.append("px; ");
        css.append("max-width: ");
        css.append(cellSize);
        css.append("px; ");
        css.append("height: ");
        css.append(cellSize*2);
        css.append("px;");
        css.append("max-height: ");
        css.append(cellSize*2);
        css.append("px;");
        css.append("line-height: ");
        css.append(0);
        css.append("px;");
        css.append("padding: 0;");
        css.append("margin: 0;");
        css.append("}");

        // dsymbol places the operator sign inside a d5 holder, offset 40 pixels from its top;
        // dsymboldiv below is offset 37 pixels for the minus signs in divisionOut1 work rows.
        css.append("dsymbol {");
        css.append("font-size: ");
        css.append(fontSize);
        css.append("px;");
        css.append("display:inline-block;");
        css.append("text-align: center;");
        css.append("vertical-align: middle;");
        css.append("width: ");
        css.append(cellSize);
        css.append("px; ");
        css.append("max-width: ");
        css.append(cellSize);
        css.append("px; ");
        css.append("height: ");
        css.append(cellSize);
        css.append("px;");
        css.append("max-height: ");
        css.append(cellSize);
        css.append("px;");
        css.append("line-height: ");
        css.append(0);
        css.append("px;");
        css.append("padding: 0;");
        css.append("margin-top: 40px;");
        css.append("}");

        css.append("dsymboldiv {");
        css.append("font-size: ");
        css.append(fontSize);
        css.append("px;");
        css.append("display:inline-block;");
        css.append("text-align: center;");
        css.append("vertical-align: middle;");
        css.append("width: ");
        css.append(cellSize);
        css.append("px; ");
        css.append("max-width: ");
        css.append(cellSize);
        css.append("px; ");
        css.append("height: ");
        css.append(cellSize);
        css.append("px;");
        css.append("max-height: ");
        css.append(cellSize);
        css.append("px;");
        css.append("line-height: ");
        css.append(0);
        css.append("px;");
        css.append("padding: 0;");
        css.append("margin-top: 37px;");
        css.append("}");

        // fracMain draws the divisor-and-quotient corner of divisionOut1: its upper part has a
        // bottom and a left border, its lower part only a left border. The middle span in every
        // frac block is hidden; it only separates the sup and sub rows in the markup.
        css.append("span.fracMain {");
        css.append("font: inherit;");
        css.append("display: inline-block;");
        css.append("font-size: inherit;");
        css.append("text-align: center;");
        css.append("vertical-align: top;");
        css.append("padding:0;");
        css.append("margin:0;");
        css.append("}");
        css.append("span.fracMain > sup {");
        css.append("text-align: left;");
        css.append("display: block;");
        css.append("border-bottom: ");
        css.append(borderSize);
        css.append("px solid;");
        css.append("border-left: ");
        css.append(borderSize);
        css.append("px solid;");
        css.append("font: inherit;");
        css.append("}");
        css.append("span.fracMain > span {");
        css.append("display: none;");
        css.append("}");
        css.append("span.fracMain > sub {");
        css.append("text-align: left;");
        css.append("display: block;");
        css.append("border-left: ");
        css.append(borderSize);
        css.append("px solid;");
        css.append("font: inherit;");
        css.append("}");

        // frac1 stacks two rows with a rule only under the lower one; it is used for operand pairs
        // and for each product under its remainder.
        css.append("span.frac1 {");
        css.append("font: inherit;");
        css.append("display: inline-block;");
        css.append("font-size: inherit;");
        css.append("text-align: center;");
        css.append("vertical-align: top;");
        css.append("padding:0;");
        css.append("margin:0;");
        css.append("}");
        css.append("span.frac1 > sup {");
        css.append("text-align: left;");
        css.append("display: block;");
        css.append("font: inherit;");
        css.append("}");
        css.append("span.frac1 > span {");
        css.append("display: none;");
        css.append("}");
        css.append("span.frac1 > sub {");
        css.append("text-align: left;");
        css.append("display: block;");
        css.append("border-bottom: ");
        css.append(borderSize);
        css.append("px solid;");
        css.append("font: inherit;");
        css.append("}");

        // d6 is the 6-pixel point or bracket cell at full cell height.
        css.append("d6 {");
        css.append("font-size: ");
        css.append(fontSize);
        css.append("px;");
        css.append("text-align: center;");
        css.append("vertical-align: middle;");
        css.append("width: ");
        css.append(symbolSize);
        css.append("px;");
        css.append("max-width: ");
        css.append(symbolSize);
        css.append("px;");
        css.append("height: ");
        css.append(cellSize);
        css.append("px;");
        css.append("max-height: ");
        css.append(cellSize);
        css.append("px;");
        css.append("line-height: ");
        css.append(cellSize);
        css.append("px;");
        css.append("display:inline-block;");
        css.append("padding: 0;");
        css.append("margin: 0;");
        css.append("}");

        // d7 is a full-width cell with a top border; no colour follows "solid", so the border
        // takes the text colour. It draws the overline on quotient periods and on multiplication
        // results, and its height is reduced by the border so the row keeps cell height.
        css.append("d7 {");
        css.append("font-size: ");
        css.append(fontSize);
        css.append("px;");
        css.append("text-align: center;");
        css.append("vertical-align: middle;");
        css.append("width: ");
        css.append(cellSize);
        css.append("px; ");
        css.append("max-width: ");
        css.append(cellSize);
        css.append("px; ");
        css.append("height: ");
        css.append(cellSize-borderSize);
        css.append("px;");
        css.append("max-height: ");
        css.append(cellSize-borderSize);
        css.append("px;");
        css.append("line-height: ");
        css.append(cellSize-borderSize);
        css.append("px;");
        css.append("display:inline-block;");
        css.append("padding: 0;");
        css.append("margin: 0;");
        css.append("border-top: ");
        css.append(borderSize);
        css.append("px solid ");
        css.append(";");
        css.append("}");

        // d8 is the point cell for rows whose cells are 37 pixels high.
        css.append("d8 {");
        css.append("font-size: ");
        css.append(fontSize);
        css.append("px;");
        css.append("text-align: center;");
        css.append("vertical-align: middle;");
        css.append("width: ");
        css.append(symbolSize);
        css.append("px;");
        css.append("max-width: ");
        css.append(symbolSize);
        css.append("px;");
        css.append("height: ");
        css.append(cellSize-borderSize);
        css.append("px;");
        css.append("max-height: ");
        css.append(cellSize-borderSize);
        css.append("px;");
        css.append("line-height: ");
        css.append(cellSize-borderSize);
        css.append("px;");
        css.append("display:inline-block;");
        css.append("padding: 0;");
        css.append("margin: 0;");
        css.append("}");

        // d9 is the digit next to a point in 37-pixel rows. It narrows by half a point cell, 40 −
        // 3 = 37, so digit, point, digit spans 37 + 6 + 37 = 80.
        css.append("d9 {");
        css.append("font-size: ");
        css.append(fontSize);
        css.append("px;");
        css.append("text-align: center;");
        css.append("vertical-align: middle;");
        css.append("width: ");
        css.append(cellSize-symbolSize/2);
        css.append("px; ");
        css.append("max-width: ");
        css.append(cellSize-symbolSize/2);
        css.append("px; ");
        css.append("height: ");
        css.append(cellSize-borderSize);
        css.append("px;");
        css.append("max-height: ");
        css.append(cellSize-borderSize);
        css.append("px;");
        css.append("line-height: ");
        css.append(cellSize-borderSize);
        css.append("px;");
        css.append("display:inline-block;");
        css.append("padding: 0;");
        css.append("margin: 0;");
        css.append("}");

        // d10 is the overlined point cell used inside a period or in a multiplication result.
        css.append("d10 {");
        css.append("font-size: ");
        css.append(fontSize);
        css.append("px;");
        css.append("text-align: center;");
        css.append("vertical-align: middle;");
        css.append("width: ");
        css.append(symbolSize);
        css.append("px;");
        css.append("max-width: ");
        css.append(symbolSize);
        css.append("px;");
        css.append("height: ");
        css.append(cellSize-borderSize);
        css.append("px;");
        css.append("max-height: ");
        css.append(cellSize-borderSize);
        css.append("px;");
        css.append("line-height: ");
        css.append(cellSize-borderSize);
        css.append("px;");
        css.append("display:inline-block;");
        css.append("padding: 0;");
        css.append("margin: 0;");
        css.append("border-top: ");
        css.append(borderSize);
        css.append("px solid ");
        css.append(";");
        css.append("}");

        // d11 is d9 with an overline, for period digits beside a point and for digits beside the
        // point in multiplication results.
        css.append("d11 {");
        css.append("font-size: ");
        css.append(fontSize);
        css.append("px;");
        css.append("text-align: center;");
        css.append("vertical-align: middle;");
        css.append("width: ");
        css.append(cellSize-symbolSize/2);
        css.append("px; ");
        css.append("max-width: ");
        css.append(cellSize-symbolSize/2);
        css.append("px; ");
        css.append("height: ");
        css.append(cellSize-borderSize);
        css.append("px;");
        css.append("max-height: ");
        css.append(cellSize-borderSize);
        css.append("px;");
        css.append("line-height: ");
        css.append(cellSize-borderSize);
        css.append("px;");
        css.append("display:inline-block;");
        css.append("padding: 0;");
        css.append("margin: 0;");
        css.append("border-top: ");
        css.append(borderSize);
        css.append("px solid ");
        css.append(";");
        css.append("}");

        // d12 is cellSize minus symbolSize, 34 pixels, so a 6-pixel bracket before it fills
        // exactly one cell: 6 + 34 = 40.
        css.append("d12 {");
        css.append("font-size: ");
        css.append(fontSize);
        css.append("px;");
        css.append("text-align: center;");
        css.append("vertical-align: middle;");
        css.append("width: ");
        css.append(cellSize-symbolSize);
        css.append("px; ");
        css.append("max-width: ");
        css.append(cellSize-symbolSize);
        css.append("px; ");
        css.append("height: ");
        css.append(cellSize);
        css.append("px;");
        css.append("max-height: ");
        css.append(cellSize);
        css.append("px;");
        css.append("line-height: ");
        css.append(cellSize);
        css.append("px;");
        css.append("display:inline-block;");
        css.append("padding: 0;");
        css.append("margin: 0;");
        css.append("}");

        // d13 is 40 − 3 − 3 = 34 pixels wide; divisionOut1 uses it for a first quotient digit
        // followed by a point.
        css.append("d13 {");
        css.append("font-size: ");
        css.append(fontSize);
        css.append("px;");
        css.append("text-align: center;");
        css.append("vertical-align: middle;");
        css.append("width: ");
        css.append(cellSize-borderSize-symbolSize/2);
        css.append("px; ");
        css.append("max-width: ");
        css.append(cellSize-borderSize-symbolSize/2);
        css.append("px; ");
        css.append("height: ");
        css.append(cellSize);
        css.append("px;");
        css.append("max-height: ");
        css.append(cellSize);
        css.append("px;");
        css.append("line-height: ");
        css.append(cellSize);
        css.append("px;");
        css.append("display:inline-block;");
        css.append("padding: 0;");
        css.append("margin: 0;");
        css.append("}");

        // d14 is a full-width cell with a bottom border, forming the rule under the first product
        // in divisionOut2 and divisionOut3.
        css.append("d14 {");
        css.append("font-size: ");
        css.append(fontSize);
        css.append("px;");
        css.append("text-align: center;");
        css.append("vertical-align: middle;");
        css.append("width: ");
        css.append(cellSize);
        css.append("px; ");
        css.append("max-width: ");
        css.append(cellSize);
        css.append("px; ");
        css.append("height: ");
        css.append(cellSize-borderSize);
        css.append("px;");
        css.append("max-height: ");
        css.append(cellSize-borderSize);
        css.append("px;");
        css.append("line-height: ");
        css.append(cellSize-borderSize);
        css.append("px;");
        css.append("display:inline-block;");
        css.append("padding: 0;");
        css.append("margin: 0;");
        css.append("border-bottom: ");
        css.append(borderSize);
        css.append("px solid ");
        css.append(";");
        css.append("}");

        // frac2 is the long-division bracket of divisionOut3: the quotient row carries the bottom
        // border and the dividend row the left border.
        css.append("span.frac2 {");
        css.append("font: inherit;");
        css.append("display: inline-block;");
        css.append("font-size: inherit;");
        css.append("text-align: center;");
        css.append("vertical-align: top;");
        css.append("padding:0;");
        css.append("margin:0;");
        css.append("}");
        css.append("span.frac2 > sup {");
        css.append("text-align: left;");
        css.append("display: block;");
        css.append("border-bottom: ");
        css.append(borderSize);
        css.append("px solid;");
        css.append("font: inherit;");
        css.append("}");
        css.append("span.frac2 > span {");
        css.append("display: none;");
        css.append("}");
        css.append("span.frac2 > sub {");
        css.append("text-align: left;");
        css.append("display: block;");
        css.append("border-left: ");
        css.append(borderSize);
        css.append("px solid;");
        css.append("font: inherit;");
        css.append("}");

        // frac3 stacks two rows with no borders; divisionOut3 puts an empty cell on top so that
        // the divisor lands on the dividend's row.
        css.append("span.frac3 {");
        css.append("font: inherit;");
        css.append("display: inline-block;");
        css.append("font-size: inherit;");
        css.append("text-align: center;");
        css.append("vertical-align: top;");
        css.append("padding:0;");
        css.append("margin:0;");
        css.append("}");
        css.append("span.frac3 > sup {");
        css.append("text-align: left;");
        css.append("display: block;");
        css.append("font: inherit;");
        css.append("}");
        css.append("span.frac3 > span {");
        css.append("display: none;");
        css.append("}");
        css.append("span.frac3 > sub {");
        css.append("text-align: left;");
        css.append("display: block;");
        css.append("font: inherit;");
        css.append("}");

        // d15 is 34 by 37; with the bracket's 3-pixel border it matches the 37 pixels of a d9, and
        // it is used for a first dividend digit followed by a point.
        css.append("d15 {");
        css.append("font-size: ");
        css.append(fontSize);
        css.append("px;");
        css.append("text-align: center;");
        css.append("vertical-align: middle;");
        css.append("width: ");
        css.append(cellSize-borderSize-symbolSize/2);
        css.append("px; ");
        css.append("max-width: ");
        css.append(cellSize-borderSize-symbolSize/2);
        css.append("px; ");
        css.append("height: ");
        css.append(cellSize-borderSize);
        css.append("px;");
        css.append("max-height: ");
        css.append(cellSize-borderSize);
        css.append("px;");
        css.append("line-height: ");
        css.append(cellSize-borderSize);
        css.append("px;");
        css.append("display:inline-block;");
        css.append("padding: 0;");
        css.append("margin: 0;");
        css.append("}");

        // d16 is 40 − 3 − 9 = 28 pixels. After a 6-pixel opening bracket it totals 34, the width
        // of the d13 it replaces when a bracket precedes the first quotient digit.
        css.append("d16 {");
        css.append("font-size: ");
        css.append(fontSize);
        css.append("px;");
        css.append("text-align: center;");
        css.append("vertical-align: middle;");
        css.append("width: ");
        css.append(cellSize-borderSize-symbolSize*3/2);
        css.append("px; ");
        css.append("max-width: ");
        css.append(cellSize-borderSize-symbolSize*3/2);
        css.append("px; ");
        css.append("height: ");
        css.append(cellSize);
        css.append("px;");
        css.append("max-height: ");
        css.append(cellSize);
        css.append("px;");
        css.append("line-height: ");
        css.append(cellSize);
        css.append("px;");
        css.append("display:inline-block;");
        css.append("padding: 0;");
        css.append("margin: 0;");
        css.append("}");



        // Stored in the field for loadFromDatabase; until this line the local buffer shadows the
        // field of the same name.
        this.css = css.toString();
    }

    /**
     * Dispatches on the operator slot. For division it probes the quotient with testDivision and
     * sets up a dialog whose initial state follows the probe: exact integer quotients skip the
     * dialog, terminating ones cap the digit choice, and repeating ones preselect period marking.
     * The chosen options reach division() through the fields residue and withPeriod.
     */
    public void outputSolution(){

        // Only the operator slot can equal the division reference, because the operands hold just
        // digits and a point.
        if(Input.contains("&#247;")){

            // testDivision overwrites residue itself, with 30, or 0 for an exact integer quotient;
            // the dialog handlers set the final value.
            residue = 0;
            testDivision();

            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog);

            Button buttonCancel = dialog.findViewById(R.id.buttonCancel);
            Button buttonOk = dialog.findViewById(R.id.buttonOk);
            final Spinner spinner = dialog.findViewById(R.id.spinner);
            final RadioButton radioD = dialog.findViewById(R.id.radioD);
            final RadioButton radioDWR = dialog.findViewById(R.id.radioDWR);
            final LinearLayoutCompat layout = dialog.findViewById(R.id.layout);
            final LinearLayoutCompat layoutDecPlaces = dialog.findViewById(R.id.layoutDecPlaces);
            final LinearLayoutCompat layoutPeriod = dialog.findViewById(R.id.layoutDetPer);
            final CheckBox determPeriod = dialog.findViewById(R.id.determPeriod);

            // Default spinner choices: 1 to 30 digits, then 100.
            residues = new String[31];
            for(int i = 0; i<30; i++){
                residues[i] = Integer.toString(i+1);
            }
            residues[30] = "100";
            updateSpinner(spinner);


            // Terminating quotient. With findResidue 0, as for 156 ÷ 12 = 13, no dialog is shown
            // and division runs with residue 0. Otherwise the spinner lists only 1 to findResidue
            // plus "100" and preselects findResidue: 1 ÷ 8 = 0.125 gives "1", "2", "3", "100" with
            // "3" selected.
            if(withoutResidue && findResidue>=0){
                radioD.setChecked(true);
                radioDWR.setChecked(false);
                layout.setVisibility(View.VISIBLE);
                layoutPeriod.setVisibility(View.GONE);
                determPeriod.setChecked(false);

                if(findResidue == 0) {
                    division();
                    return;
                }
                else {
                    layoutDecPlaces.setVisibility(View.VISIBLE);
                    if(findResidue<30){
                        residues = new String[findResidue + 1];
                        for (int i = 0; i<findResidue; i++){
                            residues[i] = Integer.toString(i+1);
                        }
                        residues[findResidue] = "100";
                        updateSpinner(spinner);
                        spinner.setSelection(findResidue-1);
                    }else {
                        residues = new String[findResidue + 1];
                        for (int i = 0; i<findResidue; i++){
                            residues[i] = Integer.toString(i+1);
                        }
                        residues[findResidue] = "100";
                        updateSpinner(spinner);
                        spinner.setSelection(findResidue-1);
                    }
                }
            }
            else if (withPeriod && findResidue>=0){
                // Repeating quotient: period marking is checked and the decimal-places row hidden,
                // because the digit count is taken from findResidue when OK is pressed.
                radioD.setChecked(true);
                radioDWR.setChecked(false);
                layout.setVisibility(View.VISIBLE);
                layoutPeriod.setVisibility(View.VISIBLE);
                layoutDecPlaces.setVisibility(View.GONE);
                determPeriod.setChecked(true);

                if(findResidue>30){
                    residues = new String[findResidue + 1];
                    for (int i = 0; i<findResidue; i++){
                        residues[i] = Integer.toString(i+1);
                    }
                    residues[findResidue] = "100";
                    updateSpinner(spinner);

                }
            }
            else {
                // No end and no period within 30 digits: the user picks a digit count, with period
                // marking off.
                radioD.setChecked(true);
                radioDWR.setChecked(false);
                layout.setVisibility(View.VISIBLE);
                layoutPeriod.setVisibility(View.GONE);
                layoutDecPlaces.setVisibility(View.VISIBLE);
                determPeriod.setChecked(false);

            }

            dialog.show();

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For a terminating quotient, unless the remainder option is chosen, residue
                    // is capped at findResidue and a zero residue is raised to it. Picking "100"
                    // for 1 ÷ 8 yields 3 digits, because any further digits would be zeros. With
                    // the remainder option residue stays 0.
                    if(withoutResidue && findResidue>=0){
                        if(!radioDWR.isChecked()){
                            if(residue>0){
                                if(residue>findResidue)
                                    residue = findResidue;
                            }else residue = findResidue;
                        }
                        division();
                    }else if (withPeriod && findResidue>=0){
                        // In the period case the digit count is exactly findResidue, which ends
                        // the quotient at the step where the repeat was detected, past endPeriod.
                        // 1 ÷ 6 computes "0.166", and the renderer draws "0.1(6)".
                        residue = findResidue;
                        division();
                    }
                    else division();
                    // The dialog closes after division has rendered and stored the result.
                    dialog.cancel();
                }
            });

            // Unchecking period marking clears withPeriod and shows the decimal-places row again,
            // so OK then takes the generic branch.
            determPeriod.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(determPeriod.isChecked()) {
                        layoutDecPlaces.setVisibility(View.GONE);
                        withPeriod = true;
                    }
                    else {
                        layoutDecPlaces.setVisibility(View.VISIBLE);
                        withPeriod = false;
                    }
                }
            });

            radioD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(radioD.isChecked()) {
                        radioDWR.setChecked(false);
                        layout.setVisibility(View.VISIBLE);
                    }

                }
            });

            // Dividing with remainder computes no fractional digits: residue 0 leaves the last
            // part as the integer remainder, and withPeriod is cleared so no period marks are
            // drawn.
            radioDWR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(radioDWR.isChecked()) {
                        radioD.setChecked(false);
                        layout.setVisibility(View.GONE);
                        residue = 0;
                        withPeriod = false;
                    }
                }
            });

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes the current residues array, so updateSpinner must have
                    // been given that same array; the label "100" yields 100 digits.
                    residue = Integer.parseInt(residues[position]);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }

            });

        }
        // At most one of these matches, since slot 1 holds a single operator.
        if (Input.contains("+"))
            sum();
        if (Input.contains("-"))
            subtraction();
        if (Input.contains("&#215;"))
            multiplication();

    }


    /**
     * Rebinds the spinner to the current residues array. It is called whenever the array is
     * replaced, because the adapter keeps the array it was created with.
     */
    void updateSpinner(Spinner spinner){
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, residues);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(adapter);

    }

    /**
     * Performs schoolbook long division on integer digit strings and passes the pieces to a
     * renderer. parts alternates products (divisor times a quotient digit) with remainders that
     * have the next digit brought down; shifts records, per step, how many columns the remainder
     * starts to the right of its product; Q is the quotient text; numLength counts the leading
     * dividend digits taken before the first nonzero quotient digit. For 156 ÷ 12 the result is
     * parts ["12","36","36","0"], shifts [1,1], Q "13" and numLength 2.
     */
    void division(){
        ArrayList<String> dividendDigits = new ArrayList<String>();
        ArrayList<String> divisorDigits = new ArrayList<String>();
        ArrayList<String> parts = new ArrayList<String>();
        ArrayList<Integer> shifts = new ArrayList<Integer>();

        //Деление с выводом в buffer в стиле России, Испании, Италии и др. (по умолчанию)
        int w1 = 0;
        //Деление с выводом в buffer в стиле Германии и ряда европейских стран
        int w2 = 0;


        // The device country code, lowercased, selects the layout: w1 selects divisionOut1, w2
        // selects divisionOut2, and neither selects divisionOut3.
        String country = getResources().getConfiguration().locale.getCountry().toLowerCase();

        String[] w1s = new String[]{"gr","es","it","fr","be","ru","ua","pt","lt","by","cy","br","py","ve","uy","co","ro","tr","ir","mn"};
        String[] w2s = new String[]{"de","ch","dk","no","rs","bg","pl","hr","at","hu","sk","mk","sl","cz","vn","nl"};
        //Страны с англо-американской записью деления (divisionOut3)
        String[] w3s = new String[]{"us","gb","ca","au","nz","mx","in","uk","cn","jp"};

        // Search idiom: countryIndex becomes i + 1 after each miss and the loop breaks on a match,
        // so it ends at the match index, or at the array length when the code is absent; "ru"
        // gives 5, not 20, so w1 is set.
        int countryIndex = 0;
        for(int i=0; i<w1s.length;i++){
            if(w1s[i].equals(country))
                break;
            countryIndex = i+1;
        }
        if(countryIndex!=w1s.length){
            w1 = 1;
        }

        else {
            countryIndex = 0;
            for(int i=0; i<w2s.length;i++){
                if(w2s[i].equals(country))
                    break;
                countryIndex = i+1;
            }
            if(countryIndex!=w2s.length){
                w2 = 2;
            }
            else {
                countryIndex = 0;

                for(int i=0; i<w3s.length;i++){
                    if(w3s[i].equals(country))
                        break;
                    countryIndex = i+1;
                }
                // Countries in none of the three lists fall back to the divisionOut1 layout; only
                // countries listed in w3s leave both flags at zero.
                if(countryIndex==w3s.length) w1 = 1;
            }

        }

        String D = Input.get(0);
        for(int i = 0; i< Input.get(0).length(); i++) {
            dividendDigits.add(Character.toString(Input.get(0).charAt(i)));
        }
        String d = Input.get(2);
        for(int i = 0; i< Input.get(2).length(); i++){
            divisorDigits.add(Character.toString(Input.get(2).charAt(i)));
        }
        // Decimal operands are scaled by ten together until both are integers, which keeps the
        // quotient unchanged: 1.5 ÷ 0.25 becomes 15 ÷ 2.5 after the first loop and 150 ÷ 25 after
        // the second. Comparing against setScale(0) detects a fractional part, and compareTo
        // ignores scale, so 15.0 counts as whole.
        if(D.contains(".") || d.contains(".")){
            BigDecimal D1 = new BigDecimal(D);
            BigDecimal d1 = new BigDecimal(d);

            while(D1.compareTo(D1.setScale(0,RoundingMode.HALF_UP)) != 0){
                D1 = D1.multiply(BigDecimal.TEN);
                d1 = d1.multiply(BigDecimal.TEN);
            }

            while(d1.compareTo(d1.setScale(0, RoundingMode.HALF_UP)) != 0) {
                D1 = D1.multiply(BigDecimal.TEN);
                d1 = d1.multiply(BigDecimal.TEN);
            }

            // The scaled integers replace the typed operands in the digit lists, so the layout
            // shows 150 and 25, not 1.5 and 0.25.
            BigInteger D2 = D1.toBigInteger();
            BigInteger d2 = d1.toBigInteger();

            D = D2.toString();
            d = d2.toString();

            dividendDigits.clear();
            divisorDigits.clear();

            for(int i = 0; i< D.length(); i++) {
                dividendDigits.add(""+D.charAt(i));
            }

            for(int i = 0; i< d.length(); i++) {
                divisorDigits.add(""+d.charAt(i));
            }
        }

        // Dividend length before any "." or "0" is appended below; divisionOut3 uses it to align
        // the quotient.
        int dividendSize = D.length();

        int divisionCounter = 0;
        BigInteger n;
        BigInteger k;
        String Q = "";

        n = new BigInteger(d);
        // k is the running partial dividend, starting at the first digit; n is the divisor.
        k = new BigInteger(dividendDigits.get(divisionCounter));

        //Основной алгоритм деления
        int numLength = 1;
        while(divisionCounter<dividendDigits.size()) {
            // Nonzero quotient digit: record the product and the remainder, append the digit to Q,
            // then bring the next dividend digit down onto the remainder, which becomes the new k.
            // For 156 ÷ 12 at k 15: product "12", remainder "3", Q "1", shift 2 − 1 = 1, and the
            // remainder then becomes "36".
            if(k.divide(n).compareTo(BigInteger.ZERO) != 0){
                parts.add(n.multiply(k.divide(n)).toString());
                parts.add(k.subtract(new BigInteger (parts.get(parts.size()-1))).toString());
                Q = Q.concat(k.divide(n).toString());
                shifts.add(parts.get(parts.size()-2).length()-parts.get(parts.size()-1).length());

                divisionCounter++;
                if(divisionCounter < dividendDigits.size()) {
                    parts.set(parts.size() - 1, parts.get(parts.size() - 1).concat(dividendDigits.get(divisionCounter)));
                    k = new BigInteger(parts.get(parts.size() - 1));
                }
            } else {
                // Zero quotient digit: while nothing has been subtracted, the digit just taken
                // widens numLength. The next digit is brought down into k and into the last
                // remainder part, so the displayed remainder grows too. Zeros enter Q only after
                // its first digit, so no leading zeros appear.
                if(parts.size() == 0) {
                    numLength++;
                }
                divisionCounter++;
                if(divisionCounter < dividendDigits.size()) {
                    if(parts.size()>0)
                        parts.set(parts.size()-1, parts.get(parts.size()-1).concat (dividendDigits.get(divisionCounter)));
                    k = new BigInteger(k.toString().concat (dividendDigits.get(divisionCounter)));
                }
                if(Q.length()>0) {
                    Q = Q.concat("0");
                }
            }
        }
        // Q is still empty only when the dividend is smaller than the divisor. The quotient is
        // then 0, k gets a zero for the first fractional step, and if decimals are wanted the
        // shown dividend gains ".0", so 1 ÷ 8 displays 1.0.
        if(divisionCounter == dividendDigits.size() && Q.length()==0) {
            Q = Q.concat("0");
            k = new BigInteger(k.toString().concat("0"));
            if (residue > 0) {
                dividendDigits.add(".");
                dividendDigits.add("0");
            }
        }
        else {
            // Otherwise a zero is brought down onto the last remainder for the first fractional
            // step; parts is non-empty here because a non-empty Q implies at least one
            // subtraction.
            if (residue > 0) {
                parts.set(parts.size() - 1, parts.get(parts.size() - 1).concat("0"));
                k = new BigInteger(parts.get(parts.size() - 1));
            }
        }

        if (residue > 0) {
            Q = Q.concat(".");

        }
        // Fractional steps repeat the integer loop, bringing down "0" instead of dividend digits.
        // No zero is brought down after the last step, so the final remainder stays as computed.
        // For 1 ÷ 8 with residue 3 this yields Q "0.125" and parts ["8","20","16","40","40","0"].
        for (int i = 0; i < residue; i++) {

            if(k.divide(n).compareTo(BigInteger.ZERO) != 0){
                parts.add(n.multiply(k.divide(n)).toString());
                parts.add(k.subtract(new BigInteger (parts.get(parts.size()-1))).toString());
                Q = Q.concat(k.divide(n).toString());
                shifts.add(parts.get(parts.size()-2).length()-parts.get(parts.size()-1).length());
                if(i < residue-1) {
                    parts.set(parts.size() - 1, parts.get(parts.size() - 1).concat("0"));
                    k = new BigInteger(parts.get(parts.size() - 1));
                }
            } else {
                if(parts.size() == 0) {
                    numLength++;
                }
                if(i < residue-1) {
                    if(parts.size()>0)
                        parts.set(parts.size() - 1, parts.get(parts.size() - 1).concat ("0"));
                    else {
                        // With nothing subtracted yet, the zero is shown as an extra dividend
                        // digit: in 1 ÷ 200 the partial dividend grows to 1000 before the first
                        // subtraction.
                        dividendDigits.add("0");
                    }
                    k = new BigInteger(k.toString().concat("0"));
                }
                if(Q.length()>0) {
                    Q = Q.concat("0");
                }
            }
        }


        // w1 and w2 are exclusive; when neither is set, the divisor-bracket layout of divisionOut3
        // is used, which also needs the original dividend length.
        if(w1 == 1) {
            divisionOut1(dividendDigits, divisorDigits, Q, parts, shifts, numLength);
        }
        else if (w2 ==2){
            divisionOut2(dividendDigits, divisorDigits, Q, parts, shifts, numLength);
        }
        else divisionOut3(dividendDigits, divisorDigits, Q, parts, shifts, numLength, dividendSize);

    }


    /**
     * Lays out the division with the divisor and quotient in a corner to the right of the
     * dividend. The order is a minus sign, the dividend over the first product, the fracMain
     * corner, one row per later product under its remainder, and a final remainder row. shift0
     * accumulates each row's indentation in cells. The markup is stored in DATA and appended to
     * the page, and the input is cleared.
     */
    void divisionOut1( ArrayList<String> dividendDigits,  ArrayList<String> divisorDigits, String Q, ArrayList<String> parts, ArrayList<Integer> shifts, int numLength){

        Output = new StringBuffer();
        Output.append("<br/> <d1></d1> <br/>");

        int shift0 = 0;
        // The minus sign appears only when at least one subtraction took place; 1 ÷ 8 with no
        // decimals has none.
        if(parts.size() > 0) {
            Output.append("<d5><dsymbol>-</dsymbol></d5>");
        }

        Output.append("<span class=\"frac1\">");

        Output.append(" <sup>");
        for(int i = 0; i< dividendDigits.size(); i++){
            if(i<dividendDigits.size()-1 && dividendDigits.get(i+1).equals(".")){
                Output.append("<d4>");
                Output.append(dividendDigits.get(i));
                Output.append("</d4>");
            }
            else if (dividendDigits.get(i).equals(".")){
                Output.append("<d6>");
                Output.append(dividendDigits.get(i));
                Output.append("</d6>");
            }

            else if(i>0 && dividendDigits.get(i-1).equals(".")) {
                Output.append("<d4>");
                Output.append(dividendDigits.get(i));
                Output.append("</d4>");
            }
            else {
                    Output.append("<d1>");
                    Output.append(dividendDigits.get(i));
                    Output.append("</d1>");
            }
        }
        Output.append("</sup>");
        Output.append("<span></span>");
        if(parts.size()>0) {
            Output.append("<sub>");
            // The first product is right-aligned under the numLength dividend digits it came from,
            // and these blank cells start the running indent shift0. For 156 ÷ 12, numLength 2 and
            // the product "12" leave no blanks.
            for (int i = 0; i < numLength - parts.get(0).length(); i++){
                Output.append("<d1> </d1>");
                shift0++;
            }
            for (int i = 0; i < parts.get(0).length(); i++){
                Output.append("<d1>");
                Output.append(parts.get(0).charAt(i));
                Output.append("</d1>");
            }
            Output.append("</sub>");
        }
        Output.append("</span>");

        Output.append("<span class=\"fracMain\">");

        Output.append(" <sup>");
        for(int i = 0; i< divisorDigits.size(); i++){
            Output.append("<d3>");
            Output.append(divisorDigits.get(i));
            Output.append("</d3>");

        }
        Output.append("</sup>");
        Output.append("<span></span>");
        Output.append("<sub>");
        // Quotient cells: around a point the neighbouring digits narrow, as in output(). With
        // withPeriod set, an opening bracket goes before startPeriod and a closing bracket after
        // endPeriod, and the loop stops at endPeriod, so any digit computed past the period is not
        // drawn.
        for (int i = 0; i < Q.length(); i++) {
            // Opening bracket before the first quotient digit: the 6-pixel bracket plus the
            // 28-pixel d16 equals the 34-pixel d13 used otherwise.
            if(withPeriod && i==0 && startPeriod ==1 && i<Q.length()-1 && Q.charAt(i+1)=='.') {
                Output.append("<d6>");
                Output.append("(");
                Output.append("</d6>");
                Output.append("<d16>");
                Output.append(Q.charAt(i));
                Output.append("</d16>");
            }
            else if(i==0 && i<Q.length()-1 && Q.charAt(i+1)=='.') {
                Output.append("<d13>");
                Output.append(Q.charAt(i));
                Output.append("</d13>");
            }
            else if (i==0) {
                Output.append("<d4>");
                Output.append(Q.charAt(i));
                Output.append("</d4>");
            }
            else if(withPeriod){
                if (i<Q.length()-1 &&  Q.charAt(i+1) == '.') {
                    Output.append("<d4>");
                    Output.append(Q.charAt(i));
                    Output.append("</d4>");
                }
                else if (Q.charAt(i) == '.') {
                    Output.append("<d6>");
                    Output.append(Q.charAt(i));
                    Output.append("</d6>");
                }
                else if(i==startPeriod && i==endPeriod && Q.charAt(i-1) == '.'){
                    // Single-digit period right after the point: "(" plus the 34-pixel d12 plus
                    // ")". For 1 ÷ 3 the computed quotient "0.33" is drawn as "0.(3)", because the
                    // loop breaks here.
                    Output.append("<d6>");
                    Output.append("(");
                    Output.append("</d6>");
                    Output.append("<d12>");
                    Output.append(Q.charAt(i));
                    Output.append("</d12>");
                    Output.append("<d6>");
                    Output.append(")");
                    Output.append("</d6>");
                    break;
                }
                else if(i==startPeriod && Q.charAt(i-1) == '.'){
                    Output.append("<d6>");
                    Output.append("(");
                    Output.append("</d6>");
                    Output.append("<d12>");
                    Output.append(Q.charAt(i));
                    Output.append("</d12>");
                }
                else if(Q.charAt(i-1) == '.'){
                    Output.append("<d4>");
                    Output.append(Q.charAt(i));
                    Output.append("</d4>");
                }
                else if(i==startPeriod && i==endPeriod){
                    Output.append("<d6>");
                    Output.append("(");
                    Output.append("</d6>");
                    Output.append("<d12>");
                    Output.append(Q.charAt(i));
                    Output.append("</d12>");
                    Output.append("<d6>");
                    Output.append(")");
                    Output.append("</d6>");
                    break;
                }
                else if(i==startPeriod){
                    Output.append("<d6>");
                    Output.append("(");
                    Output.append("</d6>");
                    Output.append("<d4>");
                    Output.append(Q.charAt(i));
                    Output.append("</d4>");

                }
                else if(i==endPeriod){
                    Output.append("<d4>");
                    Output.append(Q.charAt(i));
                    Output.append("</d4>");
                    Output.append("<d6>");
                    Output.append(")");
                    Output.append("</d6>");
                    break;
                }
                else {
                    Output.append("<d1>");
                    Output.append(Q.charAt(i));
                    Output.append("</d1>");
                }
            }
            else if (i< Q.length()-1 &&  Q.charAt(i+1) == '.') {
                Output.append("<d4>");
                Output.append(Q.charAt(i));
                Output.append("</d4>");
            }
            else if (Q.charAt(i) == '.') {
                Output.append("<d6>");
                Output.append(Q.charAt(i));
                Output.append("</d6>");
            }
            else if(Q.charAt(i-1) == '.'){
                Output.append("<d4>");
                Output.append(Q.charAt(i));
                Output.append("</d4>");
            }
            else {
                Output.append("<d1>");
                Output.append(Q.charAt(i));
                Output.append("</d1>");
            }

        }
        Output.append("</sub>");
        Output.append("</span>");

        // Each pass handles a remainder at odd index i and the product after it, then skips over
        // the product. shifts[(i − 1) / 2] belongs to the step that produced parts[i], and the
        // last index of an even-sized parts list is the final remainder. For 156 ÷ 12, i = 1 draws
        // "36" over "36" and i = 3 draws the remainder "0".
        for(int i = 1; i<parts.size(); i++){
            if(i<parts.size()-2) {
                Output.append("<br/>");
                Boolean startFound = true;
                for (int j = 0; j < parts.get(i).length(); j++) {
                    // Leading zeros of the remainder string, as in "06" after an exact step, are
                    // not drawn; each one adds a column to this step's shift, so the first drawn
                    // digit stays in its column.
                    if (startFound && parts.get(i).charAt(j) == '0') {
                        shifts.set((i-1)/2, shifts.get((i-1)/2)+1);

                    }
                    else if(parts.get(i).charAt(j) != '0') {
                        startFound = false;
                    }
                }

                // shift0 now counts the blank cells before this row's minus sign.
                shift0+=shifts.get((i-1)/2);
                for(int j = 0; j<shift0; j++){
                    Output.append("<d1></d1>");
                }

                Output.append("<d5><dsymboldiv>-</dsymboldiv></d5>");

                Output.append("<span class=\"frac1\">");

                Output.append("<sup>");
                Boolean startFound1 = false;
                int counter = 0;
                for(int j = 0; j<parts.get(i).length(); j++){
                    if(startFound1 || parts.get(i).charAt(j) != '0') {
                        Output.append("<d1>");
                        Output.append(parts.get(i).charAt(j));
                        Output.append("</d1>");

                        startFound1 = true;
                        counter++;
                    }
                }
                Output.append("</sup>");

                Output.append("<span></span>");

                Output.append("<sub>");
                // The product is right-aligned under the counter digits drawn for the remainder;
                // the blank cells it needs also widen shift0 for the next row.
                for(int j = 0; j<counter-parts.get(i+1).length(); j++){
                    Output.append("<d3>");
                    Output.append("</d3>");
                    shift0++;
                }
                for(int j = 0; j<parts.get(i+1).length(); j++){
                    Output.append("<d3>");
                    Output.append(parts.get(i+1).charAt(j));
                    Output.append("</d3>");
                }

                Output.append("</sub>");

                Output.append("</span>");

                i++;
            }
            else if (i == parts.size()-1){
                Output.append("<br/>");

                // This extra cell stands where the minus-sign holder sits in the rows above, so
                // the final remainder lines up with their digits.
                Output.append("<d3></d3>");

                shift0+=shifts.get((i-1)/2);
                for(int j = 0; j<shift0; j++){
                    Output.append("<d3></d3>");
                }

                Boolean startFound = false;
                for (int j = 0; j < parts.get(i).length(); j++) {
                    // A one-digit or zero-valued remainder draws only its first character;
                    // otherwise leading zeros become blank cells and the remaining digits are
                    // drawn.
                    if(parts.get(i).length()==1 || new BigInteger(parts.get(i)).compareTo(BigInteger.ZERO)==0){
                        Output.append("<d3>");
                        Output.append(parts.get(i).charAt(j));
                        Output.append("</d3>");
                        break;
                    }
                    else if (!startFound &&  parts.get(i).charAt(j) == '0') {
                        Output.append("<d3></d3>");
                    }
                    else {
                        Output.append("<d3>");
                        Output.append(parts.get(i).charAt(j));
                        Output.append("</d3>");
                        startFound = true;
                    }
                }
                i++;
            }

        }

        // The rendered markup is saved as one row. After each insert at most one row is deleted:
        // the one with the lowest id, once the row count exceeds the maxRows resource.
        ContentValues values = new ContentValues();
        SQLiteDatabase db = dbLite.getWritableDatabase();
        values.put("operation", Output.toString());
        long rowID = db.insert("DATA", null, values);
        Log.d("Database","row inserted, ID = " + rowID);

        long RowCount = DatabaseUtils.queryNumEntries(db, "DATA");
        if(RowCount>getResources().getInteger(R.integer.maxRows)){
            Cursor c = db.query("DATA", null, null, null, null, null, "id");
            c.moveToFirst();
            db.delete("DATA","id = "+c.getInt(c.getColumnIndex("id")),null);
            c.close();
        }


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // addresult inserts the markup just before the divresult marker, so results stack
                // in order above the input line. The markup uses only double quotes, so it fits in
                // the single-quoted argument. The input is then cleared and redrawn without
                // scrolling.
                webview.loadUrl("javascript:addresult('" + Output.toString()+"')");
                Input.set(0,"");
                Input.set(1,"");
                Input.set(2,"");
                output(false);
            }
        });

    }

    /**
     * Lays out the division inline as dividend ÷ divisor = quotient on one row, with the work rows
     * underneath starting under the dividend and no minus signs. The top row uses 37-pixel-high
     * cells, so the point cells are d9 and d8 (37 + 6 + 37 = 80), and a period is marked by an
     * overline drawn with d7, d10 and d11 instead of brackets.
     */
    void divisionOut2(ArrayList<String> dividendDigits, ArrayList<String> divisorDigits, String Q, ArrayList<String> parts, ArrayList<Integer> shifts, int numLength){

        Output = new StringBuffer();
        Output.append("<br/> <d1></d1> <br/>");

        Boolean startFound = false;
        for(int i = 0; i< dividendDigits.size(); i++){
            //ЛЕВАЯ ЧАСТЬ
            if(i<dividendDigits.size()-1 && dividendDigits.get(i+1).equals(".")) {
                Output.append("<d9>");
                Output.append(dividendDigits.get(i));
                Output.append("</d9>");
            }
            else if (dividendDigits.get(i).equals(".")){
                Output.append("<d8>");
                Output.append(dividendDigits.get(i));
                Output.append("</d8>");
            }
            else if (i>0 && dividendDigits.get(i-1).equals(".")){
                Output.append("<d9>");
                Output.append(dividendDigits.get(i));
                Output.append("</d9>");
            }
            else {
                Output.append("<d3>");
                Output.append(dividendDigits.get(i));
                Output.append("</d3>");
            }

        }

        ////СИМВОЛ ДЕЛЕНИЯ
        Output.append("<d3>&#247;</d3>");

        ////ПРАВАЯ ЧАСТЬ
        for(int i = 0; i< divisorDigits.size(); i++){
            Output.append("<d3>");
            Output.append(divisorDigits.get(i));
            Output.append("</d3>");
        }

        ///РАВНО
        Output.append("<d3>=</d3>");

        ////РЕЗУЛЬТАТ
        for(int i = 0; i < Q.length(); i++){
            // A first digit followed by the point, when the period starts right after it, is
            // overlined with d11.
            if(withPeriod && i==0 && startPeriod ==1 && i<Q.length()-1 && Q.charAt(i+1)=='.') {
                Output.append("<d11>");
                Output.append(Q.charAt(i));
                Output.append("</d11>");
            }
            else if(i==0 && i<Q.length()-1 && Q.charAt(i+1)=='.') {
                Output.append("<d9>");
                Output.append(Q.charAt(i));
                Output.append("</d9>");
            }
            else if(i==0) {
                Output.append("<d3>");
                Output.append(Q.charAt(i));
                Output.append("</d3>");
            }
            else if(withPeriod){
                // A point lying within the period takes the overlined d10 so the line runs
                // unbroken across it; this check comes before the plain point cases so they do not
                // claim it.
                if(startPeriod<=i && endPeriod>=i && Q.charAt(i)=='.') {
                    Output.append("<d10>");
                    Output.append(Q.charAt(i));
                    Output.append("</d10>");
                }
                else if (i<Q.length()-1 &&  Q.charAt(i+1) == '.') {
                    Output.append("<d9>");
                    Output.append(Q.charAt(i));
                    Output.append("</d9>");
                }
                else if (Q.charAt(i) == '.') {
                    Output.append("<d8>");
                    Output.append(Q.charAt(i));
                    Output.append("</d8>");
                }
                else if(i==startPeriod && i==endPeriod && Q.charAt(i-1) == '.'){
                    Output.append("<d11>");
                    Output.append(Q.charAt(i));
                    Output.append("</d11>");
                    break;
                }
                else if(i==startPeriod && Q.charAt(i-1) == '.'){
                    Output.append("<d11>");
                    Output.append(Q.charAt(i));
                    Output.append("</d11>");
                }
                else if(startPeriod<=i && endPeriod>=i && Q.charAt(i-1) == '.') {
                    Output.append("<d11>");
                    Output.append(Q.charAt(i));
                    Output.append("</d11>");
                }
                else if(Q.charAt(i-1) == '.'){
                    Output.append("<d9>");
                    Output.append(Q.charAt(i));
                    Output.append("</d9>");
                }
                else if(i==startPeriod && i==endPeriod){
                    Output.append("<d7>");
                    Output.append(Q.charAt(i));
                    Output.append("</d7>");
                    break;
                }
                else if(i==startPeriod){
                    Output.append("<d7>");
                    Output.append(Q.charAt(i));
                    Output.append("</d7>");
                }
                else if(i==endPeriod){
                    Output.append("<d7>");
                    Output.append(Q.charAt(i));
                    Output.append("</d7>");
                    break;
                }
                else if(i>startPeriod && i<endPeriod){
                    Output.append("<d7>");
                    Output.append(Q.charAt(i));
                    Output.append("</d7>");
                }
                else {
                    Output.append("<d3>");
                    Output.append(Q.charAt(i));
                    Output.append("</d3>");
                }
            }
            else if (i<Q.length()-1 &&  Q.charAt(i+1) == '.') {
                Output.append("<d4>");
                Output.append(Q.charAt(i));
                Output.append("</d4>");
            }
            else if (Q.charAt(i) == '.') {
                Output.append("<d6>");
                Output.append(Q.charAt(i));
                Output.append("</d6>");
            }
            else if(Q.charAt(i-1) == '.'){
                Output.append("<d4>");
                Output.append(Q.charAt(i));
                Output.append("</d4>");
            }
            else {
                Output.append("<d1>");
                Output.append(Q.charAt(i));
                Output.append("</d1>");
            }

        }

        Output.append("<br/>");

        // The first product row uses d14, whose bottom border is the rule beneath it.
        int shift0 = 0;
        if(parts.size() > 0) {
            for (int i = 0; i < numLength - parts.get(0).length(); i++) {
                Output.append("<d14> </d14>");
                shift0++;
            }

            for (int i = 0; i < parts.get(0).length(); i++) {
                Output.append("<d14>");
                Output.append(parts.get(0).charAt(i));
                Output.append("</d14>");
            }
        }
        // Same pairing of remainder and product as in divisionOut1, but without minus signs and
        // without the extra leading cell in the final row.
        for(int i = 1; i<parts.size(); i++){
            if(i<parts.size()-2) {
                Output.append("<br/>");
                startFound = true;
                for (int j = 0; j < parts.get(i).length(); j++) {
                    if(startFound && parts.get(i).charAt(j)=='0'){
                        shifts.set((i-1)/2, shifts.get((i-1)/2)+1);
                    }
                    else if (parts.get(i).charAt(j) !='0')
                        startFound = false;
                }

                shift0 += shifts.get((i - 1) / 2);
                for (int j = 0; j < shift0; j++) {
                    Output.append("<d1></d1>");
                }

                Output.append("<span class=\"frac1\">");

                Output.append("<sup>");
                Boolean startFound1 = false;
                int counter = 0;
                for(int j = 0; j<parts.get(i).length(); j++){
                    if(startFound1 || parts.get(i).charAt(j) != '0') {
                            Output.append("<d1>");
                            Output.append(parts.get(i).charAt(j));
                            Output.append("</d1>");

                        startFound1 = true;
                        counter++;
                    }
                }
                Output.append("</sup>");

                Output.append("<span></span>");

                Output.append("<sub>");
                for(int j = 0; j<counter-parts.get(i+1).length(); j++){
                    Output.append("<d3>");
                    Output.append("</d3>");
                    shift0++;
                }
                for(int j = 0; j<parts.get(i+1).length(); j++){
                    Output.append("<d3>");
                    Output.append(parts.get(i+1).charAt(j));
                    Output.append("</d3>");
                }

                Output.append("</sub>");

                Output.append("</span>");

                i++;
            }
            else if (i == parts.size()-1){
                Output.append("<br/>");

                shift0+=shifts.get((i-1)/2);
                for(int j = 0; j<shift0; j++){
                    Output.append("<d1></d1>");
                }

                startFound = false;
                for (int j = 0; j < parts.get(i).length(); j++) {
                    if(parts.get(i).length()==1 || new BigInteger(parts.get(i)).compareTo(BigInteger.ZERO)==0){
                        Output.append("<d1>");
                        Output.append(parts.get(i).charAt(j));
                        Output.append("</d1>");
                        break;
                    }
                    else if (!startFound &&  parts.get(i).charAt(j) == '0') {
                        Output.append("<d1></d1>");
                    }
                    else {
                        Output.append("<d1>");
                        Output.append(parts.get(i).charAt(j));
                        Output.append("</d1>");
                        startFound = true;
                    }
                }
                i++;
            }

        }

        ContentValues values = new ContentValues();
        SQLiteDatabase db = dbLite.getWritableDatabase();
        values.put("operation", Output.toString());
        long rowID = db.insert("DATA", null, values);
        Log.d("Database","row inserted, ID = " + rowID);

        long RowCount = DatabaseUtils.queryNumEntries(db, "DATA");
        if(RowCount>getResources().getInteger(R.integer.maxRows)){
            Cursor c = db.query("DATA", null, null, null, null, null, "id");
            c.moveToFirst();
            db.delete("DATA","id = "+c.getInt(c.getColumnIndex("id")),null);
            c.close();
        }


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webview.loadUrl("javascript:addresult('" + Output.toString()+"')");
                Input.set(0,"");
                Input.set(1,"");
                Input.set(2,"");
                output(false);
            }
        });

    }

    /**
     * Lays out the division with the divisor to the left of a bracket, the quotient above the bar
     * and the dividend below it, followed by work rows that start after as many blank cells as the
     * divisor has digits. dividendSize is the dividend length before ".0" or extra zeros were
     * appended.
     */
    void divisionOut3(ArrayList<String> dividendDigits, ArrayList<String> divisorDigits, String Q, ArrayList<String> parts, ArrayList<Integer> shifts, int numLength, int dividendSize){

        Output = new StringBuffer();
        Output.append("<br/> <d1></d1> <br/>");

        // frac3 with an empty top row places the divisor on the dividend's row.
        Output.append("<span class=\"frac3\">");
        Output.append("<sup><d1></d1></sup>");
        Output.append("<span></span>");
        Output.append("<sub>");

        Boolean startFound = false;
        //ОПИСЫВАЕМ НЕПОСРЕДСТВЕННО ДЕЛИТЕЛЬ
        for(int i = 0; i< divisorDigits.size(); i++){
            Output.append("<d1>");
            Output.append(divisorDigits.get(i));
            Output.append("</d1>");
        }

        Output.append("</sub>");
        Output.append("</span>");

        Output.append("<span class=\"frac2\">");

        Output.append("<sup>");

        //ПУСТЫЕ ЯЧЕЙКИ ДЛЯ ВЫРАВНИВАНИЯ ЧАСТНОГО
        for(int i = 0; i< Math.min(numLength-1, dividendSize-1); i++){
            // min(numLength − 1, dividendSize − 1) blank cells set the first quotient digit above
            // the last dividend digit of the first partial dividend. 156 ÷ 12 gives one blank,
            // putting 13 above 56; 1 ÷ 8 gives none, so 0.125 starts above 1.
            Output.append("<d3>");
            Output.append("</d3>");
        }

        ////ЧАСТНОЕ
        for(int i = 0; i < Q.length(); i++){
            // Quotient cells follow the same rules as in divisionOut2.
            if(withPeriod && i==0 && startPeriod ==1 && i<Q.length()-1 && Q.charAt(i+1)=='.') {
                Output.append("<d11>");
                Output.append(Q.charAt(i));
                Output.append("</d11>");
            }
            else if(i==0 && i<Q.length()-1 && Q.charAt(i+1)=='.') {
                Output.append("<d9>");
                Output.append(Q.charAt(i));
                Output.append("</d9>");
            }
            else if(i==0) {
                Output.append("<d3>");
                Output.append(Q.charAt(i));
                Output.append("</d3>");
            }
            else if(withPeriod){
                if(startPeriod<=i && endPeriod>=i && Q.charAt(i)=='.') {
                    Output.append("<d10>");
                    Output.append(Q.charAt(i));
                    Output.append("</d10>");
                }
                else if (i<Q.length()-1 &&  Q.charAt(i+1) == '.') {
                    Output.append("<d9>");
                    Output.append(Q.charAt(i));
                    Output.append("</d9>");
                }
                else if (Q.charAt(i) == '.') {
                    Output.append("<d8>");
                    Output.append(Q.charAt(i));
                    Output.append("</d8>");
                }
                else if(i==startPeriod && i==endPeriod && Q.charAt(i-1) == '.'){
                    Output.append("<d11>");
                    Output.append(Q.charAt(i));
                    Output.append("</d11>");
                    break;
                }
                else if(i==startPeriod && Q.charAt(i-1) == '.'){
                    Output.append("<d11>");
                    Output.append(Q.charAt(i));
                    Output.append("</d11>");
                }
                else if(startPeriod<=i && endPeriod>=i && Q.charAt(i-1) == '.') {
                    Output.append("<d11>");
                    Output.append(Q.charAt(i));
                    Output.append("</d11>");
                }
                else if(Q.charAt(i-1) == '.'){
                    Output.append("<d9>");
                    Output.append(Q.charAt(i));
                    Output.append("</d9>");
                }
                else if(i==startPeriod && i==endPeriod){
                    Output.append("<d7>");
                    Output.append(Q.charAt(i));
                    Output.append("</d7>");
                    break;
                }
                else if(i==startPeriod){
                    Output.append("<d7>");
                    Output.append(Q.charAt(i));
                    Output.append("</d7>");
                }
                else if(i==endPeriod){
                    Output.append("<d7>");
                    Output.append(Q.charAt(i));
                    Output.append("</d7>");
                    break;
                }
                else if(i>startPeriod && i<endPeriod){
                    Output.append("<d7>");
                    Output.append(Q.charAt(i));
                    Output.append("</d7>");
                }
                else {
                    Output.append("<d3>");
                    Output.append(Q.charAt(i));
                    Output.append("</d3>");
                }
            }
            else if (i<Q.length()-1 &&  Q.charAt(i+1) == '.') {
                Output.append("<d4>");
                Output.append(Q.charAt(i));
                Output.append("</d4>");
            }
            else if (Q.charAt(i) == '.') {
                Output.append("<d6>");
                Output.append(Q.charAt(i));
                Output.append("</d6>");
            }
            else if(Q.charAt(i-1) == '.'){
                Output.append("<d4>");
                Output.append(Q.charAt(i));
                Output.append("</d4>");
            }
            else {
                Output.append("<d1>");
                Output.append(Q.charAt(i));
                Output.append("</d1>");
            }

        }

        Output.append("</sup>");
        Output.append("<span></span>");

        Output.append("<sub>");

        startFound = false;
        //ОПИСЫВАЕМ НЕПОСРЕДСТВЕННО ДЕЛИМОЕ
        for(int i = 0; i< dividendDigits.size(); i++){
            // The first dividend digit sits against the bracket's left border and is narrowed by
            // it: d2 at 37 plus 3 makes 40, and d15 at 34 plus 3 makes the 37 of a d9 when a point
            // follows.
            if(i==0 && i<dividendDigits.size()-1 && dividendDigits.get(i+1).equals(".")) {
                Output.append("<d15>");
                Output.append(dividendDigits.get(i));
                Output.append("</d15>");
            }
            else if(i==0){
                Output.append("<d2>");
                Output.append(dividendDigits.get(i));
                Output.append("</d2>");
            } else if(i<dividendDigits.size()-1 && dividendDigits.get(i+1).equals(".")) {
                Output.append("<d9>");
                Output.append(dividendDigits.get(i));
                Output.append("</d9>");
            }
            else if (dividendDigits.get(i).equals(".")){
                Output.append("<d8>");
                Output.append(dividendDigits.get(i));
                Output.append("</d8>");
            }
            else if (i>0 && dividendDigits.get(i-1).equals(".")){
                Output.append("<d9>");
                Output.append(dividendDigits.get(i));
                Output.append("</d9>");
            }
            else {
                Output.append("<d3>");
                Output.append(dividendDigits.get(i));
                Output.append("</d3>");
            }

        }

        Output.append("</sub>");

        Output.append("</span>");

        Output.append("<br/>");

        int shift0 = 0;
        if(parts.size() > 0) {
            //КОЭФФИЦИЕНТЫ, ОПИСЫВАЕМЫЕ НАЧИНАЯ С ДЕЛИТЕЛЯ
            for (int i = 0; i < divisorDigits.size(); i++) {
                // Work rows begin with one blank cell per divisor digit, so they start under the
                // dividend rather than under the divisor.
                Output.append("<d1>");
                Output.append("</d1>");
            }

            shift0 = 0;
            for (int i = 0; i < numLength - parts.get(0).length(); i++) {
                Output.append("<d14> </d14>");
                shift0++;
            }

            for (int i = 0; i < parts.get(0).length(); i++) {
                Output.append("<d14>");
                Output.append(parts.get(0).charAt(i));
                Output.append("</d14>");
            }
        }

        for(int i = 1; i<parts.size(); i++){
            if(i<parts.size()-2) {
                Output.append("<br/>");

                //КОЭФФИЦИЕНТЫ, ОПИСЫВАЕМЫЕ ДО ДЕЛИТЕЛЯ
                for (int k = 0; k < divisorDigits.size(); k++) {
                    // The same divisor offset starts each later row, followed by the
                    // remainder-and-product pairing used in divisionOut1.
                    Output.append("<d1>");
                    Output.append("</d1>");
                }

                startFound = true;
                for (int j = 0; j < parts.get(i).length(); j++) {
                    if(startFound && parts.get(i).charAt(j)=='0'){
                        shifts.set((i-1)/2, shifts.get((i-1)/2)+1);
                    }
                    else if (parts.get(i).charAt(j) !='0')
                        startFound = false;
                }

                shift0 += shifts.get((i - 1) / 2);
                for (int j = 0; j < shift0; j++) {
                    Output.append("<d1></d1>");
                }

                Output.append("<span class=\"frac1\">");

                Output.append("<sup>");
                Boolean startFound1 = false;
                int counter = 0;
                for(int j = 0; j<parts.get(i).length(); j++){
                    if(startFound1 || parts.get(i).charAt(j) != '0') {
                        Output.append("<d1>");
                        Output.append(parts.get(i).charAt(j));
                        Output.append("</d1>");

                        startFound1 = true;
                        counter++;
                    }
                }
                Output.append("</sup>");

                Output.append("<span></span>");

                Output.append("<sub>");
                for(int j = 0; j<counter-parts.get(i+1).length(); j++){
                    Output.append("<d3>");
                    Output.append("</d3>");
                    shift0++;
                }
                for(int j = 0; j<parts.get(i+1).length(); j++){
                    Output.append("<d3>");
                    Output.append(parts.get(i+1).charAt(j));
                    Output.append("</d3>");
                }

                Output.append("</sub>");

                Output.append("</span>");

                i++;
            }
            else if (i == parts.size()-1){
                Output.append("<br/>");

                //КОЭФФИЦИЕНТЫ, ОПИСЫВАЕМЫЕ ДО ДЕЛИТЕЛЯ
                for (int j = 0; j < divisorDigits.size(); j++) {
                    Output.append("<d1>");
                    Output.append("</d1>");
                }

                shift0+=shifts.get((i-1)/2);
                for(int j = 0; j<shift0; j++){
                    Output.append("<d1></d1>");
                }

                startFound = false;
                for (int j = 0; j < parts.get(i).length(); j++) {
                    if(parts.get(i).length()==1 || new BigInteger(parts.get(i)).compareTo(BigInteger.ZERO)==0){
                        Output.append("<d1>");
                        Output.append(parts.get(i).charAt(j));
                        Output.append("</d1>");
                        break;
                    }
                    else if (!startFound &&  parts.get(i).charAt(j) == '0') {
                        Output.append("<d1></d1>");
                    }
                    else {
                        Output.append("<d1>");
                        Output.append(parts.get(i).charAt(j));
                        Output.append("</d1>");
                        startFound = true;
                    }
                }
                i++;
            }

        }

        ContentValues values = new ContentValues();
        SQLiteDatabase db = dbLite.getWritableDatabase();
        values.put("operation", Output.toString());
        long rowID = db.insert("DATA", null, values);
        Log.d("Database","row inserted, ID = " + rowID);

        long RowCount = DatabaseUtils.queryNumEntries(db, "DATA");
        if(RowCount>getResources().getInteger(R.integer.maxRows)){
            Cursor c = db.query("DATA", null, null, null, null, null, "id");
            c.moveToFirst();
            db.delete("DATA","id = "+c.getInt(c.getColumnIndex("id")),null);
            c.close();
        }


        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                webview.loadUrl("javascript:addresult('" + Output.toString()+"')");
                Input.set(0,"");
                Input.set(1,"");
                Input.set(2,"");
                output(false);
            }
        });

    }

    /**
     * Adds the operands and lays the sum out in columns: a plus sign, the two operands
     * right-aligned on their integer parts, and the result below. nB, kB and resB are the
     * integer-part lengths of the first operand, the second operand and the result, so decimals
     * align on the point.
     */
    void sum(){
        ArrayList<String> n = new ArrayList<String>();
        ArrayList<String> k = new ArrayList<String>();
        ArrayList<String> result = new ArrayList<String>();
        int nB;
        int kB;
        int resB;

        String N = Input.get(0);
        for(int i = 0; i< Input.get(0).length(); i++) {
            n.add(Character.toString(Input.get(0).charAt(i)));
        }
        String K = Input.get(2);
        for(int i = 0; i< Input.get(2).length(); i++){
            k.add(Character.toString(Input.get(2).charAt(i)));
        }



        // Any point sends both operands through BigDecimal, and toPlainString keeps the result
        // free of exponent notation. For 2.5 + 10.25 = 12.75, nB is 1, kB is 2 and resB is 2.
        if(N.contains(".") || K.contains(".")){

            BigDecimal D = new BigDecimal(N).add(new BigDecimal(K));

            String Res = D.toPlainString();
            for(int i = 0; i< Res.length(); i++){
                result.add(""+Res.charAt(i));
            }
            nB = 0;
            for(int i = 0; i<n.size(); i++){
                if(!n.get(i).equals(".")) nB++;
                else break;
            }
            kB = 0;
            for(int i = 0; i<k.size(); i++){
                if(!k.get(i).equals(".")) kB++;
                else break;
            }
            resB = 0;
            for(int i = 0; i<result.size(); i++){
                if(!result.get(i).equals(".")) resB++;
                else break;
            }

        } else {
            // Integer operands use BigInteger, and the integer-part lengths are simply the full
            // lengths.
            BigInteger D = new BigInteger(N).add(new BigInteger(K));
            String Res = D.toString();
            for(int i = 0; i< Res.length(); i++){
                result.add(""+Res.charAt(i));
            }
            nB = n.size();
            kB= k.size();
            resB = result.size();
        }


        Output = new StringBuffer();
        Output.append("<br/> <d1></d1> <br/>");

        // A carry that makes the result longer than both operands shifts the sign and the operands
        // right by the extra digits: 95 + 7 = 102 gives one extra two-row column before the plus
        // sign.
        if (resB>nB && resB>kB){
            if(nB > kB) {
                for (int i = 0; i < resB - nB; i++)
                    Output.append("<d5></d5>");

            }
            else{
                for (int i = 0; i < resB - kB; i++)
                    Output.append("<d5></d5>");
            }
        }


        Output.append("<d5><dsymbol>+</dsymbol></d5>");

        Output.append("<span class=\"frac1\">");

        Output.append("<sup>");
        // The operand with the shorter integer part is padded on the left so both end in the same
        // column; for 95 + 7, the 7 gets one blank.
        if (kB > nB) {
            for (int i = 0; i < kB - nB; i++)
                Output.append("<d1></d1>");
        }
        for(int i = 0; i< n.size(); i++){
            // The i == 0 branch comes first, so the later n.get(i − 1) lookup never reads index
            // −1.
            if(i==0) {
                Output.append("<d1>");
                Output.append(n.get(i));
                Output.append("</d1>");
            }
            else if(i<n.size()-1 && n.get(i+1).equals(".")) {
                Output.append("<d4>");
                Output.append(n.get(i));
                Output.append("</d4>");
            }
            else if (n.get(i).equals(".")){
                Output.append("<d6>");
                Output.append(n.get(i));
                Output.append("</d6>");
            }
            else if (n.get(i-1).equals(".")){
                Output.append("<d4>");
                Output.append(n.get(i));
                Output.append("</d4>");
            }
            else {
                Output.append("<d1>");
                Output.append(n.get(i));
                Output.append("</d1>");
            }
        }
        Output.append("</sup>");
        Output.append("<span></span>");

        // The second operand sits above frac1's rule, so it uses the 37-pixel-high cells d3, d9
        // and d8.
        Output.append("<sub>");
        if (nB > kB) {
            for (int i = 0; i < nB -kB; i++)
                Output.append("<d3></d3>");
        }
        for(int i = 0; i< k.size(); i++){
            if(i==0) {
                Output.append("<d3>");
                Output.append(k.get(i));
                Output.append("</d3>");
            }
            else if(i<k.size()-1 && k.get(i+1).equals(".")) {
                Output.append("<d9>");
                Output.append(k.get(i));
                Output.append("</d9>");
            }
            else if (k.get(i).equals(".")){
                Output.append("<d8>");
                Output.append(k.get(i));
                Output.append("</d8>");
            }
            else if (k.get(i-1).equals(".")){
                Output.append("<d9>");
                Output.append(k.get(i));
                Output.append("</d9>");
            }
            else {
                Output.append("<d3>");
                Output.append(k.get(i));
                Output.append("</d3>");
            }
        }
        Output.append("</sub>");
        Output.append("</span>");

        Output.append("<br/>");

        // The leading blank cell offsets the result by one column, the width of the sign holder,
        // so 12 + 3 = 15 sits under 12; a carried digit falls into the sign's column, as the 1 of
        // 102 does.
        Output.append("<d1></d1>");
        for(int i = 0; i< result.size(); i++){
            if(i==0) {
                Output.append("<d1>");
                Output.append(result.get(i));
                Output.append("</d1>");
            }
            else if(i<result.size()-1 && result.get(i+1).equals(".")) {
                Output.append("<d4>");
                Output.append(result.get(i));
                Output.append("</d4>");
            }
            else if (result.get(i).equals(".")){
                Output.append("<d6>");
                Output.append(result.get(i));
                Output.append("</d6>");
            }
            else if (result.get(i-1).equals(".")){
                Output.append("<d4>");
                Output.append(result.get(i));
                Output.append("</d4>");
            }
            else {
                Output.append("<d1>");
                Output.append(result.get(i));
                Output.append("</d1>");
            }
        }

        ContentValues values = new ContentValues();
        SQLiteDatabase db = dbLite.getWritableDatabase();
        values.put("operation", Output.toString());
        long rowID = db.insert("DATA", null, values);
        Log.d("Database","row inserted, ID = " + rowID);

        long RowCount = DatabaseUtils.queryNumEntries(db, "DATA");
        if(RowCount>getResources().getInteger(R.integer.maxRows)){
            Cursor c = db.query("DATA", null, null, null, null, null, "id");
            c.moveToFirst();
            db.delete("DATA","id = "+c.getInt(c.getColumnIndex("id")),null);
            c.close();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Unlike the division renderers, this redraws the emptied input line with
                // scrolling.
                webview.loadUrl("javascript:addresult('" + Output.toString()+"')");
                Input.set(0,"");
                Input.set(1,"");
                Input.set(2,"");
                output(true);
            }
        });

    }



    /**
     * Same layout as sum but with a minus sign; the result may be shorter than the operands, or
     * negative, in which case its "-" is the first character of result and counts toward resB.
     */
    void subtraction(){
        ArrayList<String> n = new ArrayList<String>();
        ArrayList<String> k = new ArrayList<String>();
        ArrayList<String> result = new ArrayList<String>();
        int nB;
        int kB;
        int resB;

        String N = Input.get(0);
        for(int i = 0; i< Input.get(0).length(); i++) {
            n.add(Character.toString(Input.get(0).charAt(i)));
        }
        String K = Input.get(2);
        for(int i = 0; i< Input.get(2).length(); i++){
            k.add(Character.toString(Input.get(2).charAt(i)));
        }



        if(N.contains(".") || K.contains(".")){

            // 10.5 − 0.25 gives 10.25, with nB 2, kB 1 and resB 2.
            BigDecimal D = new BigDecimal(N).subtract(new BigDecimal(K));
            String Res = D.toPlainString();
            for(int i = 0; i< Res.length(); i++){
                result.add(""+Res.charAt(i));
            }
            nB = 0;
            for(int i = 0; i<n.size(); i++){
                if(!n.get(i).equals(".")) nB++;
                else break;
            }
                kB = 0;
                for(int i = 0; i<k.size(); i++){
                    if(!k.get(i).equals(".")) kB++;
                    else break;
                }
                resB = 0;
                for(int i = 0; i<result.size(); i++){
                    if(!result.get(i).equals(".")) resB++;
                    else break;
                }

        } else {
            BigInteger D = new BigInteger(N).subtract(new BigInteger(K));

            String Res = D.toString();

            for(int i = 0; i< Res.length(); i++){
                result.add(""+Res.charAt(i));
            }

                nB = n.size();
                kB= k.size();
                resB = result.size();
            }


        Output = new StringBuffer();
        Output.append("<br/> <d1></d1> <br/>");

        if (resB>nB && resB>kB){
            if(nB > kB) {
                for (int i = 0; i < resB - nB; i++)
                    Output.append("<d5></d5>");

            }
            else{
                for (int i = 0; i < resB - kB; i++)
                    Output.append("<d5></d5>");
            }
        }

        
        Output.append("<d5><dsymbol>-</dsymbol></d5>");
        Output.append("<span class=\"frac1\">");

        Output.append("<sup>");
        if (kB > nB) {
            for (int i = 0; i < kB - nB; i++)
                Output.append("<d1></d1>");
        }
        for(int i = 0; i< n.size(); i++){
            if(i==0) {
                Output.append("<d1>");
                Output.append(n.get(i));
                Output.append("</d1>");
            }
            else if(i<n.size()-1 && n.get(i+1).equals(".")) {
                Output.append("<d4>");
                Output.append(n.get(i));
                Output.append("</d4>");
            }
            else if (n.get(i).equals(".")){
                Output.append("<d6>");
                Output.append(n.get(i));
                Output.append("</d6>");
            }
            else if (n.get(i-1).equals(".")){
                Output.append("<d4>");
                Output.append(n.get(i));
                Output.append("</d4>");
            }
            else {
                Output.append("<d1>");
                Output.append(n.get(i));
                Output.append("</d1>");
            }
        }
        Output.append("</sup>");
        Output.append("<span></span>");

        Output.append("<sub>");
        if (nB > kB) {
            for (int i = 0; i < nB -kB; i++)
                Output.append("<d3></d3>");
        }
        for(int i = 0; i< k.size(); i++){
            if(i==0) {
                Output.append("<d3>");
                Output.append(k.get(i));
                Output.append("</d3>");
            }
            else if(i<k.size()-1 && k.get(i+1).equals(".")) {
                Output.append("<d9>");
                Output.append(k.get(i));
                Output.append("</d9>");
            }
            else if (k.get(i).equals(".")){
                Output.append("<d8>");
                Output.append(k.get(i));
                Output.append("</d8>");
            }
            else if (k.get(i-1).equals(".")){
                Output.append("<d9>");
                Output.append(k.get(i));
                Output.append("</d9>");
            }
            else{
                Output.append("<d3>");
                Output.append(k.get(i));
                Output.append("</d3>");
            }
        }
        Output.append("</sub>");
        Output.append("</span>");

        Output.append("<br/>");

        Output.append("<d1></d1>");
        // A result shorter than the longer operand is padded on the left so it ends under them:
        // 100 − 99 = 1 gets two blanks after the sign-column cell.
        if (resB<nB || resB<kB){
            if(nB > kB) {
                for (int i = 0; i < nB - resB; i++)
                    Output.append("<d1></d1>");

            }
            else{
                for (int i = 0; i < kB - resB; i++)
                    Output.append("<d1></d1>");
            }
        }
        for(int i = 0; i< result.size(); i++){
            if(i==0) {
                Output.append("<d1>");
                Output.append(result.get(i));
                Output.append("</d1>");
            }
            else if(i<result.size()-1 && result.get(i+1).equals(".")) {
                Output.append("<d4>");
                Output.append(result.get(i));
                Output.append("</d4>");
            }
            else if (result.get(i).equals(".")){
                Output.append("<d6>");
                Output.append(result.get(i));
                Output.append("</d6>");
            }
            else if (result.get(i-1).equals(".")){
                Output.append("<d4>");
                Output.append(result.get(i));
                Output.append("</d4>");
            }
            else {
                Output.append("<d1>");
                Output.append(result.get(i));
                Output.append("</d1>");
            }
        }

        ContentValues values = new ContentValues();
        SQLiteDatabase db = dbLite.getWritableDatabase();
        values.put("operation", Output.toString());
        long rowID = db.insert("DATA", null, values);
        Log.d("Database","row inserted, ID = " + rowID);

        long RowCount = DatabaseUtils.queryNumEntries(db, "DATA");
        if(RowCount>getResources().getInteger(R.integer.maxRows)){
            Cursor c = db.query("DATA", null, null, null, null, null, "id");
            c.moveToFirst();
            db.delete("DATA","id = "+c.getInt(c.getColumnIndex("id")),null);
            c.close();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                    webview.loadUrl("javascript:addresult('" + Output.toString()+"')");
                Input.set(0,"");
                Input.set(1,"");
                Input.set(2,"");
                output(true);
            }
        });

    }

    /**
     * Multiplies the operands and lays out the work: both factors right-aligned on their
     * significant digits, one partial product per nonzero digit of the second factor, each shifted
     * one column left, and the product under a rule. Trailing zeros of the factors are left out of
     * the partial products and the alignment, so they overhang to the right. With at most one
     * nonzero partial product, only the product is shown.
     */
    void multiplication(){
        ArrayList<String> n = new ArrayList<String>();
        ArrayList<String> k = new ArrayList<String>();
        ArrayList<String> parts = new ArrayList<String>();


        String N = Input.get(0);
        // A zero factor is written as "0", so the trailing-zero counts and the digit lists work on
        // a single digit.
        if(new BigDecimal(N).compareTo(BigDecimal.ZERO) ==0) N="0";
        for(int i = 0; i< N.length(); i++) {
            n.add(Character.toString(N.charAt(i)));
        }
        String K = Input.get(2);
        if(new BigDecimal(K).compareTo(BigDecimal.ZERO) ==0) K="0";
        for(int i = 0; i< K.length(); i++){
            k.add(Character.toString(K.charAt(i)));
        }
        String Res = "0";

        //Количество нулей в конце каждого множителя
        int nTrailingZeros = 0;
        // Trailing zeros are counted only for nonzero factors; 1200 has two.
        if(new BigDecimal(N).compareTo(BigDecimal.ZERO)!=0) {
            for (int i = n.size() - 1; i >= 0; i--) {
                if (n.get(i).equals("0"))
                    nTrailingZeros++;
                else break;

            }
        }

        int kTrailingZeros = 0;
        if(new BigDecimal(K).compareTo(BigDecimal.ZERO)!=0) {
            for (int i = k.size() - 1; i >= 0; i--) {
                if (k.get(i).equals("0"))
                    kTrailingZeros++;
                else break;

            }
        }

        BigInteger n2;
        // A decimal first factor is scaled by ten until it is whole, 1.25 becoming 125; an integer
        // loses its trailing zeros, 1200 becoming 12. n2 feeds the partial products.
        if(n.contains(".")){
            BigDecimal n1 = new BigDecimal(N);
            while (n1.compareTo(n1.setScale(0, RoundingMode.HALF_UP)) != 0){
                n1 = n1.multiply(BigDecimal.TEN);
            }
            n2 = n1.toBigInteger();
        }
        else {
            n2 = new BigInteger(N.substring(0, N.length() - nTrailingZeros));
        }

        int nonZeroParts = 0;
        int resDigits;

        //Промежуточные произведения первого множителя на цифры второго
        for (int i = k.size() - 1 - kTrailingZeros; i >= 0; i--){
            // The second factor's digits are read from the right, skipping its trailing zeros. A
            // nonzero digit adds n2 × digit, a zero adds an empty placeholder so later rows still
            // shift by its position, and the point adds nothing. For 1200 × 34, parts is
            // ["48","36"].
            if(!k.get(i).equals("0") && !k.get(i).equals(".")) {
                parts.add(n2.multiply(new BigInteger(k.get(i))).toString());
                nonZeroParts++;
            }
            else if(k.get(i).equals("0")){
                parts.add("");

            }
        }

        if(n.contains(".") || k.contains(".")){
            BigDecimal N1 = new BigDecimal(N);
            BigDecimal K1 = new BigDecimal(K);
            BigDecimal Y = N1.multiply(K1);
            // Res stays "0" for a zero product. resDigits counts digits without the point:
            // 1.5 × 2 gives "3.0", so resDigits is 2.
            if(Y.compareTo(BigDecimal.ZERO)!=0) Res = Y.toPlainString();

            resDigits = Res.length()-1;
        }
        else{
            BigInteger N1 = new BigInteger(N);
            BigInteger K1 = new BigInteger(K);
            Res = N1.multiply(K1).toString();
            // For integers resDigits is the full product length: 40800 gives 5.
            resDigits = Res.length();
        }

        // With one nonzero partial product or none, the only row is the product itself;
        // nonZeroParts is set to 1 to select that layout.
        if(nonZeroParts<=1){
            parts.clear();
            nonZeroParts=1;
            parts.add(Res);
        }

        // nB and kB count digits without the point; after trailing zeros are subtracted they
        // measure the significant digits used for alignment. 1200 × 34 gives 2 and 2, so
        // theMostLargePart is 2.
        int nB =n.size();
        if(n.contains(".")) nB--;
        int kB=k.size();
        if(k.contains(".")) kB--;

        // resTrailingZeros of a nonzero product, 2 for 40800, decides below whether the product
        // row needs extra padding to line up with the factors' trailing zeros.
        int resTrailingZeros = 0;
        if(new BigDecimal(Res).compareTo(BigDecimal.ZERO)!=0) {
            for (int i = Res.length() - 1; i >= 0; i--) {
                if (Res.charAt(i) == '0')
                    resTrailingZeros++;
                else break;
            }
        }

        nB-=nTrailingZeros;
        kB-=kTrailingZeros;
        int theMostLargePart;
        if(nB>kB) theMostLargePart = nB;
        else theMostLargePart = kB;



        Output = new StringBuffer();
        Output.append("<br/> <d1></d1> <br/>");

        // Extra leading columns appear when the product's significant part is more than one digit
        // longer than the longest factor; 1200 × 34 gives 5 − 2 − 0 − 2 − 1 = 0.
        for (int i = 0; i < resDigits-nTrailingZeros-kTrailingZeros-theMostLargePart-1; i++){
            Output.append("<d5></d5>");
        }

        Output.append("<d5><dsymbol>&#215;</dsymbol></d5>");

        Output.append("<span class=\"frac1\">");

        Output.append("<sup>");
        // The factors are padded by the difference of their significant lengths, so 34 ends under
        // the 12 of 1200 and the two zeros overhang.
        if (kB > nB) {
            for (int i = 0; i < kB - nB; i++)
                Output.append("<d1></d1>");
        }
        for(int i = 0; i< n.size(); i++){
            if(i<n.size()-1 && n.get(i+1).equals(".")) {
                Output.append("<d4>");
                Output.append(n.get(i));
                Output.append("</d4>");
            }
            else if (n.get(i).equals(".")){
                Output.append("<d6>");
                Output.append(n.get(i));
                Output.append("</d6>");
            }
            else if (i>0 && n.get(i-1).equals(".")){
                Output.append("<d4>");
                Output.append(n.get(i));
                Output.append("</d4>");
            }
            else {
                Output.append("<d1>");
                Output.append(n.get(i));
                Output.append("</d1>");
            }
        }
        Output.append("</sup>");
        Output.append("<span></span>");

        Output.append("<sub>");
        if (nB > kB) {
            for (int i = 0; i < nB -kB; i++)
                Output.append("<d3></d3>");
        }
        for(int i = 0; i< k.size(); i++){
            if(i<k.size()-1 && k.get(i+1).equals(".")) {
                Output.append("<d9>");
                Output.append(k.get(i));
                Output.append("</d9>");
            }
            else if (k.get(i).equals(".")){
                Output.append("<d8>");
                Output.append(k.get(i));
                Output.append("</d8>");
            }
            else if (i>0 && k.get(i-1).equals(".")){
                Output.append("<d9>");
                Output.append(k.get(i));
                Output.append("</d9>");
            }
            else{
                Output.append("<d3>");
                Output.append(k.get(i));
                Output.append("</d3>");
            }
        }
        Output.append("</sub>");
        Output.append("</span>");

        Output.append("<br/>");

        if(nonZeroParts==1){

            if(new BigDecimal(Res).compareTo(BigDecimal.ZERO)!=0) {
                // Single-row case. A product no longer than a factor's significant digits gets one
                // blank under the sign: 12 × 3 = 36 has 2 ≤ 2, so 36 lands under 12. Each trailing
                // zero the product lacks relative to the factors adds one more blank.
                if (resDigits - nTrailingZeros - kTrailingZeros <= nB || resDigits - nTrailingZeros - kTrailingZeros <= kB)
                    Output.append("<d1></d1>");

                if (resTrailingZeros < nTrailingZeros + kTrailingZeros) {
                    for (int i = 0; i < nTrailingZeros + kTrailingZeros - resTrailingZeros; i++)
                        Output.append("<d1></d1>");
                }
            }
            else {
                // A zero product is padded so that it ends under the factors: 0 × 5 gets max(1 −
                // 1, 1) + 1 − 1 = 1 blank.
                for (int i = 0; i < Math.max(resDigits - nTrailingZeros - kTrailingZeros - theMostLargePart,1)+ theMostLargePart -Res.length(); i++){
                    Output.append("<d1> </d1>");
                }
            }

            for(int i = 0; i< Res.length(); i++){
                if(i<Res.length()-1 && Res.charAt(i+1)=='.') {
                    Output.append("<d4>");
                    Output.append(Res.charAt(i));
                    Output.append("</d4>");
                }
                else if(Res.charAt(i)=='.') {
                    Output.append("<d6>");
                    Output.append(Res.charAt(i));
                    Output.append("</d6>");
                }
                else if(i>0 && Res.charAt(i-1)=='.') {
                    Output.append("<d4>");
                    Output.append(Res.charAt(i));
                    Output.append("</d4>");
                }
                else {
                    Output.append("<d1>");
                    Output.append(Res.charAt(i));
                    Output.append("</d1>");
                }
            }
        }
        else {
            for (int i = 0; i < parts.size(); i++) {

                if (!parts.get(i).equals("")) {
                    // Row i is right-aligned one column further left than row i − 1. For 1200 ×
                    // 34, row 0 "48" gets max(5 − 2 − 2, 1) + 2 − 2 = 1 blank and row 1 "36" gets
                    // none. Empty placeholders draw nothing but still advance i, so 12 × 305 puts
                    // 36 two columns left of 60.
                    for (int j = 0; j < Math.max(resDigits - nTrailingZeros - kTrailingZeros - theMostLargePart,1) + (theMostLargePart - i) - parts.get(i).length(); j++){
                        Output.append("<d1> </d1>");
                    }
                    for (int j = 0; j < parts.get(i).length(); j++) {
                        Output.append("<d1>" + parts.get(i).charAt(j) + "</d1>");
                    }
                    Output.append("<br/>");
                }
            }
        }

        if(nonZeroParts>1)
        {


            // The product row follows the same padding rules as the single-row case. For 1200 ×
            // 34, 3 exceeds both 2 and 2, and the 2 trailing zeros match 2, so 40800 starts at
            // column 0, under 36.
            if(resDigits - nTrailingZeros - kTrailingZeros <= nB || resDigits - nTrailingZeros - kTrailingZeros <= kB)
                Output.append("<d1></d1>");

            if(resTrailingZeros<nTrailingZeros+kTrailingZeros){
                for (int i = 0; i < nTrailingZeros+kTrailingZeros-resTrailingZeros; i++)
                    Output.append("<d1></d1>");
            }

            // The product cells carry an overline (d7, with d11 and d10 around a point) that acts
            // as the rule under the partial products.
            for(int i = 0; i< Res.length(); i++){
                if(i<Res.length()-1 && Res.charAt(i+1)=='.') {
                    Output.append("<d11>");
                    Output.append(Res.charAt(i));
                    Output.append("</d11>");
                }
                else if(Res.charAt(i)=='.') {
                    Output.append("<d10>");
                    Output.append(Res.charAt(i));
                    Output.append("</d10>");
                }
                else if(i>0 && Res.charAt(i-1)=='.') {
                    Output.append("<d11>");
                    Output.append(Res.charAt(i));
                    Output.append("</d11>");
                }
                else {
                    Output.append("<d7>");
                    Output.append(Res.charAt(i));
                    Output.append("</d7>");
                }
            }
        }

        ContentValues values = new ContentValues();
        SQLiteDatabase db = dbLite.getWritableDatabase();
        values.put("operation", Output.toString());
        long rowID = db.insert("DATA", null, values);
        Log.d("Database","row inserted, ID = " + rowID);

        long RowCount = DatabaseUtils.queryNumEntries(db, "DATA");
        if(RowCount>getResources().getInteger(R.integer.maxRows)){
            Cursor c = db.query("DATA", null, null, null, null, null, "id");
            c.moveToFirst();
            db.delete("DATA","id = "+c.getInt(c.getColumnIndex("id")),null);
            c.close();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                webview.loadUrl("javascript:addresult('" + Output.toString()+"')");
                Input.set(0,"");
                Input.set(1,"");
                Input.set(2,"");
                output(true);
            }
        });

    }

    /**
     * Probes the division without rendering. It repeats the long division with up to 30 fractional
     * digits, records in seen each partial dividend that yields a nonzero fractional digit, and
     * ends early when a remainder reaches zero. It leaves withoutResidue, withPeriod, findResidue,
     * startPeriod and endPeriod for outputSolution, and residue at 30 or 0.
     */
    void testDivision(){
        ArrayList<String> dividendDigits = new ArrayList<String>();
        ArrayList<String> divisorDigits = new ArrayList<String>();
        ArrayList<String> parts = new ArrayList<String>();
        ArrayList<String> seen = new ArrayList<String>();
        ArrayList<Integer> shifts = new ArrayList<Integer>();

        withoutResidue = false;
        withPeriod = false;

        // -100 marks "not found" for the period bounds and for findResidue; outputSolution tests
        // findResidue >= 0.
        startPeriod = -100;
        endPeriod = -100;

        findResidue = -100;

        String D = Input.get(0);
        for(int i = 0; i< Input.get(0).length(); i++) {
            dividendDigits.add(Character.toString(Input.get(0).charAt(i)));
        }
        String d = Input.get(2);
        for(int i = 0; i< Input.get(2).length(); i++){
            divisorDigits.add(Character.toString(Input.get(2).charAt(i)));
        }

        // Same scaling to integers as division(), so both work on the same digits.
        if(D.contains(".") || d.contains(".")){
            BigDecimal D1 = new BigDecimal(D);
            BigDecimal d1 = new BigDecimal(d);

            while(D1.compareTo(D1.setScale(0,RoundingMode.HALF_UP)) != 0){
                D1 = D1.multiply(BigDecimal.TEN);
                d1 = d1.multiply(BigDecimal.TEN);
            }

            while(d1.compareTo(d1.setScale(0, RoundingMode.HALF_UP)) != 0) {
                D1 = D1.multiply(BigDecimal.TEN);
                d1 = d1.multiply(BigDecimal.TEN);
            }

            BigInteger D2 = D1.toBigInteger();
            BigInteger d2 = d1.toBigInteger();

            D = D2.toString();
            d = d2.toString();

            dividendDigits.clear();
            divisorDigits.clear();

            for(int i = 0; i< D.length(); i++) {
                dividendDigits.add(""+D.charAt(i));
            }

            for(int i = 0; i< d.length(); i++) {
                divisorDigits.add(""+d.charAt(i));
            }
        }

        int divisionCounter = 0;
        BigInteger n;
        String k;

        String Q = "";

        n = new BigInteger(d);
        // k is kept as a string here so it can be compared with earlier partial dividends in seen.
        k = dividendDigits.get(divisionCounter);

        //Основной алгоритм деления

        residue = 30;
        // residue, set to 30 just above, is the probe depth, matching the 30 numeric spinner
        // choices.
        while(divisionCounter<dividendDigits.size()) {
            if(new BigInteger(k).divide(n).compareTo(BigInteger.ZERO) != 0){
                parts.add(n.multiply(new BigInteger(k).divide(n)).toString());
                parts.add(new BigInteger(k).subtract(new BigInteger (parts.get(parts.size()-1))).toString());
                Q = Q.concat(new BigInteger(k).divide(n).toString());
                shifts.add(parts.get(parts.size()-2).length()-parts.get(parts.size()-1).length());

                divisionCounter++;
                if(divisionCounter < dividendDigits.size()) {
                    parts.set(parts.size() - 1, parts.get(parts.size() - 1).concat(dividendDigits.get(divisionCounter)));
                    k = parts.get(parts.size() - 1);

                }
            } else {
                divisionCounter++;
                if(divisionCounter < dividendDigits.size()) {
                    if(parts.size()>0)
                        parts.set(parts.size()-1, parts.get(parts.size()-1).concat (dividendDigits.get(divisionCounter)));
                    k = k.concat(dividendDigits.get(divisionCounter));

                }
                if(Q.length()>0) {
                    Q = Q.concat("0");

                }
            }
        }

        for(int i =0; i<parts.size(); i++){

            // A part with value zero is the final remainder, so the integer quotient is exact. 156
            // ÷ 12 ends with "0", giving findResidue 0 and residue 0, which skips the fractional
            // probe.
            if(new BigInteger(parts.get(i)).compareTo(BigInteger.ZERO) == 0) {
                Log.i("Result = ", Q);
                withoutResidue = true;
                residue = 0;
                findResidue = 0;
                break;

            }
        }
        // As in division(): a dividend smaller than the divisor gives quotient 0 and starts the
        // fractional steps from k with a zero appended.
        if(divisionCounter == dividendDigits.size() && Q.length()==0) {
            Q = Q.concat("0");
            k = k.concat("0");
            if (residue > 0) {
                dividendDigits.add(".");
                dividendDigits.add("0");
            }
        }
        else {
            if (residue > 0) {
                parts.set(parts.size() - 1, parts.get(parts.size() - 1).concat("0"));
                k = parts.get(parts.size() - 1);
            }
        }

        if (residue > 0) {
            Q = Q.concat(".");

        }

        int counterAfterD = 0;
        int firstPeriodD = 0;
        String Period = "";

        // Fractional probe. Each nonzero step checks whether its partial dividend k was seen
        // before; if so, the digits from that earlier step on repeat. For 1 ÷ 6 the partial
        // dividends are 10, 40, 40, so the third step finds 40 at index 1 of seen.
        for (int i = 0; i < residue; i++) {

            if(new BigInteger(k).divide(n).compareTo(BigInteger.ZERO) != 0){
                parts.add(n.multiply(new BigInteger(k).divide(n)).toString());
                parts.add(new BigInteger(k).subtract(new BigInteger (parts.get(parts.size()-1))).toString());
                Q = Q.concat(new BigInteger(k).divide(n).toString());
                shifts.add(parts.get(parts.size()-2).length()-parts.get(parts.size()-1).length());

                counterAfterD++;

                if(Period.equals("") && seen.contains(k)){
                    int indexPeriod = seen.indexOf(k);

                    // Period is the quotient text up to the previous nonzero step, "0.16" for 1 ÷
                    // 6. It is logged, and once it is non-empty it keeps detection from running
                    // again.
                    for(int j = 0; j<firstPeriodD; j++)
                        Period = Period.concat(Character.toString(Q.charAt(j)));

                    //Находим позицию, с которой начинается период
                    int n1 = 0;
                    int nonZeroDigits = -100;
                    // Finds the quotient position of the repeated step. nonZeroDigits becomes −1
                    // at the point and rises with each nonzero fractional digit, and seen gains
                    // one entry per such digit, so the digit where it equals indexPeriod starts
                    // the period. In "0.166" with indexPeriod 1, that is position 3.
                    for(int s1 = 0; s1<Q.length(); s1++){
                        if(Q.charAt(s1)=='.'){
                            nonZeroDigits = -1;
                        }
                        else
                            if(nonZeroDigits>=-1 && Q.charAt(s1)!='0')
                                nonZeroDigits++;

                        if(nonZeroDigits==indexPeriod){
                            n1 = s1;
                            break;
                        }
                    }


                    withPeriod = true;
                    // The bounds are shifted back by the zero digits appended since the previous
                    // nonzero step, Q.length() − 1 − firstPeriodD. For 1 ÷ 6 that is 5 − 1 − 4 =
                    // 0, giving startPeriod 3 and endPeriod 3, and findResidue 3 later reproduces
                    // "0.166".
                    startPeriod = n1-(Q.length()-1-firstPeriodD);
                    endPeriod = firstPeriodD-1;

                    findResidue = counterAfterD;
                    Log.i("Period = ", Period + " at "+Character.toString(Q.charAt(startPeriod)) + " at " + Integer.toString(startPeriod));
                }
                else firstPeriodD = Q.length();
                // k joins seen only after the check, so a step is never matched against itself.
                seen.add(k);

                // The zero test runs before the next zero is brought down, which would turn "0"
                // into "00". A zero remainder means the quotient terminates after counterAfterD
                // digits, 3 for 1 ÷ 8, and the probe ends.
                if(parts.contains("0")) {
                    Log.i("Result = ", Q);
                    withoutResidue = true;
                    findResidue = counterAfterD;
                    return;
                }

                if(i < residue-1) {
                    parts.set(parts.size() - 1, parts.get(parts.size() - 1).concat("0"));
                    k = parts.get(parts.size() - 1);

                }

            } else {

                // A zero fractional digit counts toward findResidue but is not added to seen.
                counterAfterD++;
                if(i < residue-1) {
                    if(parts.size()>0)
                        parts.set(parts.size() - 1, parts.get(parts.size() - 1).concat ("0"));
                    else {
                        // Mirrors division(): with nothing subtracted yet, the appended zero
                        // extends the dividend.
                        dividendDigits.add("0");
                    }
                    k = k.concat("0");

                }
                if(Q.length()>0) {
                    Q = Q.concat("0");

                }
            }
        }

    }

    /**
     * Rebuilds OutputAll as a complete page: the stylesheet from css(), every stored result in
     * query order, the divresult marker, the input line with its arrow, and the three script
     * functions that the Java side calls. It only builds the string; reloadWebview loads it.
     */
    void loadFromDatabase(){
        SQLiteDatabase db = dbLite.getWritableDatabase();
        Log.d("Database","--- Rows in mytable: ---");
        // css() runs first so a theme or grid change is reflected in the new page.
        css();
        OutputAll = new StringBuffer();
        OutputAll.append("<!DOCTYPE html>");
        OutputAll.append("<html>");
        OutputAll.append("<head>");
        OutputAll.append("<style>");
        OutputAll.append(css);
        OutputAll.append("</style>");
        OutputAll.append("</head>");
        OutputAll.append("<body>");
        // No ORDER BY is given, so rows come in the order SQLite returns them.
        Cursor c = db.query("DATA", null, null, null, null, null, null);
        if (c.moveToFirst()) {
            int infoColIndex = c.getColumnIndex("operation");
            do {
                OutputAll.append(c.getString(infoColIndex));
            }
            while (c.moveToNext());

        } else Log.d("Database","0 rows");
        c.close();
        long RowCount = DatabaseUtils.queryNumEntries(db, "DATA");
        Log.d("Database", "Sum rows is " + RowCount);

        // Marker element: addresult inserts each new result just before it, keeping new results
        // between the stored ones and the input line.
        OutputAll.append("<dinput id=\"divresult\">");
        OutputAll.append("</dinput>");

        OutputAll.append("<br/> <d1></d1> <br/>");
        OutputAll.append("<div class=\"input\" id=\"divinput\">");
        // The cell with id "arrow" is the scroll target while the input is empty; input() rewrites
        // this same prefix on every call.
        OutputAll.append("<d1></d1> <d1 id=\"arrow\">\u27a4</d1>");
        OutputAll.append("</div>");

        OutputAll.append("<br/>");

        OutputAll.append("<script>");

        OutputAll.append("function input(newContent) {");
        OutputAll.append("document.getElementById('divinput').innerHTML = '<d1></d1> <d1 id=\"arrow\">\u27a4</d1>';");
        OutputAll.append("document.getElementById('divinput').insertAdjacentHTML('beforeend', newContent);}");

        OutputAll.append("function addresult(newContent) {");
        OutputAll.append("document.getElementById('divresult').insertAdjacentHTML('beforebegin', newContent);}");

        OutputAll.append("function scrollToElement(id) {");
        OutputAll.append("var elem = document.getElementById(id);");
        // scrollIntoView(false) aligns the element with the bottom of the visible area.
        OutputAll.append("elem.scrollIntoView(false);");
        OutputAll.append("}");

        OutputAll.append("</script>");


        OutputAll.append("</body> </html>");
    }

    /**
     * Loads OutputAll at the saved zoom. The client installed here keeps currentScale in step with
     * pinch zoom and redraws the input line once the page, and with it the script functions, has
     * loaded.
     */
    void reloadWebview(){
        webview.setInitialScale(currentScale);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webview.loadDataWithBaseURL("", OutputAll.toString(),"text/html", "UTF-8", null);
                webview.setWebViewClient(new WebViewClient(){
                    @Override
                    public void onScaleChanged(WebView view, float oldScale, float newScale) {
                        super.onScaleChanged(view, oldScale, newScale);
                        // The WebView reports a scale factor while a percentage is stored, so 1.5
                        // becomes 150.
                        currentScale = Math.round(newScale*100);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url)
                    {
                        // After every page load the input line is redrawn from Input and scrolled into view.
                        output(true);


                    }
                });
            }
        });
    }

    /**
     * Rebuilds and reloads the page on every start, after onCreate has set the cell metrics that
     * css() needs.
     */
    @Override
    protected void onStart ()
    {
        super.onStart();
        loadFromDatabase();
        reloadWebview();

        ad = new Ad(this);
    }

    @Override
    protected void onStop () {
        super.onStop ();

        // Zoom is saved on both pause and stop, so it is stored whenever the activity leaves the
        // foreground.
        sharedPref = getSharedPreferences("Settings",Context.MODE_PRIVATE);
        Editor editor = sharedPref.edit();
        editor.putInt("Zoom", currentScale);
        editor.commit();

    }

    @Override
    protected void onPause () {
        super.onPause();

        sharedPref = getSharedPreferences("Settings",Context.MODE_PRIVATE);
        Editor editor = sharedPref.edit();
        editor.putInt("Zoom", currentScale);
        editor.commit();
    }

    /**
     * Toggles the keyboard by animating its layout height over one second, to 0 when collapsing
     * and back to KeyboardSize when reopening. Each animation starts from the current measured
     * height, and the rotation on both toggle buttons plays alongside it.
     */
    public void slide_keyboard(){
            if(!KeyboardHide) {
                if(firstTimeClose){
                    firstTimeClose = false;
                    // The height is measured only before the first collapse, while the keyboard is
                    // fully open.
                    KeyboardSize = keyboard.getMeasuredHeight();

                }

                HideKeyboard1.startAnimation(down_up);
                HideKeyboard2.startAnimation(down_up);


                anim = ValueAnimator.ofInt(keyboard.getMeasuredHeight(), 0);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int val = (Integer) valueAnimator.getAnimatedValue();
                        ViewGroup.LayoutParams layoutParams = keyboard.getLayoutParams();
                        layoutParams.height = val;
                        keyboard.setLayoutParams(layoutParams);
                        // The flag is set on every frame, starting with the first, so the next tap
                        // chooses the opposite direction.
                        KeyboardHide = true;
                    }
                });
            }else {

                HideKeyboard1.startAnimation(up_down);
                HideKeyboard2.startAnimation(up_down);

                anim = ValueAnimator.ofInt(keyboard.getMeasuredHeight(), KeyboardSize);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int val = (Integer) valueAnimator.getAnimatedValue();
                        ViewGroup.LayoutParams layoutParams = keyboard.getLayoutParams();
                        layoutParams.height = val;
                        keyboard.setLayoutParams(layoutParams);
                        KeyboardHide = false;
                    }
                });

            }
            anim.setDuration(1000);
            anim.start();

    }

}
