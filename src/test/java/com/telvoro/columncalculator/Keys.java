package com.telvoro.columncalculator;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

/** Test helper: starts MainActivity, presses its keys and reads what it hands the page and the database. */
final class Keys {

    private Keys() {
    }

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Presses one key per character: digits, '.', '+', '-', '*', '/', '=', '<' (Delete), 'C' (Clear). */
    static void type(MainActivity activity, String keys) {
        for (char c : keys.toCharArray()) {
            activity.findViewById(id(activity, c)).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int id(MainActivity activity, char c) {
        switch (c) {
            case '+': return R.id.buttonPlus;
            case '-': return R.id.buttonMinus;
            case '*': return R.id.buttonMult;
            case '/': return R.id.buttonDiv;
            case '.': return R.id.buttonPoint;
            case '=': return R.id.buttonEq;
            case '<': return R.id.buttonDel;
            case 'C': return R.id.buttonClear;
            default: return activity.getResources().getIdentifier("button" + c, "id", activity.getPackageName());
        }
    }

    static RecordingWebView page(MainActivity activity) {
        return Shadow.extract(activity.webview);
    }

    /** The markup of every DATA row, oldest first. */
    static List<String> rows(MainActivity activity) {
        List<String> rows = new ArrayList<>();
        Cursor c = activity.dbLite.getReadableDatabase().rawQuery("select operation from DATA order by id", null);
        while (c.moveToNext()) rows.add(c.getString(0));
        c.close();
        return rows;
    }

    /** The characters a piece of markup shows, without its tags and blanks. */
    static String text(String html) {
        return html.replaceAll("<[^>]*>", "").replace(" ", "");
    }

    /** The text of each line of a result, as the markup breaks them. */
    static List<String> lines(String html) {
        List<String> lines = new ArrayList<>();
        for (String line : html.split("<br/>")) {
            if (!text(line).isEmpty()) lines.add(text(line));
        }
        return lines;
    }
}
