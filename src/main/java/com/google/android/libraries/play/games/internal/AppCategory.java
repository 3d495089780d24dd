/*
 * Declares a fixed set of CategoryId constants, each built once in the static block from a name
 * string, an integer id and a null third argument. Callers share these instances rather than
 * building their own CategoryId values.
 */
package com.google.android.libraries.play.games.internal;

public final class AppCategory {
    public static final CategoryId STORE;
    public static final CategoryId MUSIC;
    public static final CategoryId BOOKS;
    public static final CategoryId VIDEO;
    public static final CategoryId MAGAZINES;
    public static final CategoryId GAMES;
    public static final CategoryId CATEGORY_6;
    public static final CategoryId ANDROID_IDE;
    public static final CategoryId CATEGORY_8;
    public static final CategoryId CATEGORY_9;
    public static final CategoryId CATEGORY_10;
    public static final CategoryId CATEGORY_27;
    public static final CategoryId CATEGORY_30;
    public static final CategoryId NEWSSTAND;
    public static final CategoryId MOVIES;
    public static final CategoryId WORK_STORE_APP;
    public static final CategoryId WESTINGHOUSE_ODYSSEY;

    static {
        // Reading BASE makes sure CategoryId is initialized first.
        CategoryId base = CategoryId.BASE;
        STORE = new CategoryId("STORE", 0, null);
        MUSIC = new CategoryId("MUSIC", 1, null);
        BOOKS = new CategoryId("BOOKS", 2, null);
        VIDEO = new CategoryId("VIDEO", 3, null);
        MAGAZINES = new CategoryId("MAGAZINES", 4, null);
        GAMES = new CategoryId("GAMES", 5, null);
        // CATEGORY_6, CATEGORY_8, CATEGORY_9, CATEGORY_10, CATEGORY_27 and CATEGORY_30 all pass
        // the same name string, so only their ids tell them apart.
        CATEGORY_6 = new CategoryId("", 6, null);
        ANDROID_IDE = new CategoryId("ANDROID_IDE", 7, null);
        CATEGORY_8 = new CategoryId("", 8, null);
        CATEGORY_9 = new CategoryId("", 9, null);
        CATEGORY_10 = new CategoryId("", 10, null);
        CATEGORY_27 = new CategoryId("", 27, null);
        CATEGORY_30 = new CategoryId("", 30, null);
        // From here the ids stop being consecutive. After 0 through 10, 27 and 30 come 63, 74, 261
        // and 471, so an id is not a position in this list.
        NEWSSTAND = new CategoryId("NEWSSTAND", 63, null);
        MOVIES = new CategoryId("MOVIES", 74, null);
        WORK_STORE_APP = new CategoryId("WORK_STORE_APP", 261, null);
        WESTINGHOUSE_ODYSSEY = new CategoryId("WESTINGHOUSE_ODYSSEY", 471, null);
    }
}
