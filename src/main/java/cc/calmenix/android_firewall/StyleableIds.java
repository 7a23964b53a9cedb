/*
 * Holds ten public int array fields that the static block fills once, when the class is first
 * initialized. The block runs top to bottom, so each public field gets its array at a fixed point
 * among many local arrays that go out of scope when the block ends. Two of the public fields name
 * the same array object, and every public array lists its values in ascending order.
 */
package cc.calmenix.android_firewall;

/**
 * Final, so it cannot be subclassed; all of its state is static and set during class
 * initialization.
 */
public final class StyleableIds {
    /**
     * Final fixes only the reference. The elements of this array and of every other public array
     * here stay writable, and every reader shares the one array object.
     */
    public static final int[] PinnedListView;
    public static final int[] PullToRefreshActionBar;
    public static final int[] PullToRefreshView;
    public static final int[] RangeSeekBar;
    public static final int[] FooterList;
    /**
     * These five fields are declared together. Like the fields above, each must be assigned
     * exactly once in the static block, and the compiler checks this, so removing or repeating an
     * assignment there breaks the build.
     */
    public static final int[] settingViewAttrs, clickSettingViewAttrs, attrsB, attrsC, attrsE;

    static {
        // Only the five public sets are kept; the local sets are built and never read.
        int[] adsAttrs = {2130771970, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986,
                2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993, 2130771994,
                2130771995, 2130771996, 2130771997, 2130771998, 2130771999, 2130772000, 2130772001, 2130772002,
                2130772003, 2130772004, 2130772119};
        (new int[1])[0] = 16842931;
        (new int[1])[0] = 16843071;
        int[] windowAttrs = {2130771970, 2130771984, 2130771985, 2130771989, 2130771991, 2130772005};
        // Public arrays are not taken from the locals with similar names. FooterList gets other
        // values further down, and the same holds for RangeSeekBar against rangeSeekBarAttrs and
        // PinnedListView against pinnedListViewAttrs; in each pair the two arrays share no values.
        int[] footerListAttrs = {2130772006, 2130772007};
        PinnedListView = new int[]{2130772008, 2130772009, 2130772010, 2130772011};
        (new int[1])[0] = 2130772012;
        PullToRefreshActionBar = new int[]{2130772013};
        int[] circularProgressBarAttrs = {2130772014, 2130772015, 2130772016, 2130772017, 2130772018, 2130772019, 2130772020, 2130772021};
        int[] ringAnimationAttrs = {16842927, 16842948, 16843046, 16843047, 16843048, 2130771988, 2130772022, 2130772023, 2130772024};
        int[] iconViewAttrs = {16842931, 16842996, 16842997, 16843137};
        int[] colorProgressBarAttrs = {16843436, 16843437};
        int[] realtimeBlurViewAttrs = {2130772025, 2130772026, 2130772027};
        int[] colorPickerPreferenceAttrs = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        int[] rangeSeekBarAttrs = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235,
                16843236, 16843237, 16843375, 2130772028, 2130772029, 2130772030, 2130772031};
        int[] shadowLinearLayoutAttrs = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130772032};
        int[] passwordTextAttrs = {16843126, 2130772033};
        (new int[1])[0] = 2130772034;
        // Chained assignment: PullToRefreshView and attrsC point to one array of nine values, so a
        // change to an element through either field shows through the other.
        PullToRefreshView = attrsC = new int[]{2130771968, 2130772035, 2130772036, 2130772037, 2130772038, 2130772039, 2130772040, 2130772041,
                2130772042};
        int[] circularProgressBarAttrs2 = {16842970, 16843039, 16843296, 16843364, 2130772043, 2130772044, 2130772045, 2130772046,
                2130772047, 2130772048, 2130772049, 2130772050, 2130772051, 2130772052, 2130772053};
        RangeSeekBar = new int[]{2130772054, 2130772055, 2130772056, 2130772057, 2130772058, 2130772059, 2130772060};
        int[] iconViewAttrs2 = {16842927, 16842964, 16843125, 16843126, 16843362, 16843436, 16843437, 2130772061, 2130772062,
                2130772063, 2130772064};
        int[] captionStyleAttrs = {2130772065, 2130772066, 2130772067, 2130772068};
        FooterList = new int[]{2130772069, 2130772070};
        int[] ringAnimationAttrs2 = {16843044, 16843045, 16843074, 2130772071, 2130772072, 2130772073, 2130772074, 2130772075,
                2130772076, 2130772077};
        int[] extendedAttrs = {16842839, 2130772078, 2130772079, 2130772080, 2130772081, 2130772082, 2130772083, 2130772084,
                2130772085, 2130772086, 2130772087, 2130772088, 2130772089, 2130772090, 2130772091, 2130772092,
                2130772093, 2130772094, 2130772095, 2130772096, 2130772097, 2130772098, 2130772099, 2130772100,
                2130772101, 2130772102, 2130772103, 2130772104, 2130772105, 2130772106, 2130772107, 2130772108,
                2130772109, 2130772110, 2130772111, 2130772112, 2130772113, 2130772114, 2130772115, 2130772116,
                2130772117, 2130772118, 2130772119, 2130772120, 2130772121, 2130772122, 2130772123, 2130772124,
                2130772125, 2130772126, 2130772127, 2130772128, 2130772129, 2130772130, 2130772131, 2130772132,
                2130772133, 2130772134, 2130772135, 2130772136, 2130772137, 2130772138, 2130772139, 2130772140,
                2130772141, 2130772142, 2130772143, 2130772144, 2130772145, 2130772146, 2130772147, 2130772148,
                2130772149, 2130772150, 2130772151, 2130772152, 2130772153, 2130772154, 2130772155, 2130772156,
                2130772157, 2130772158, 2130772159};
        int[] pinnedListViewAttrs = {16842927, 16843072, 2130771980, 2130771983, 2130771999, 2130772000, 2130772001, 2130772002,
                2130772004, 2130772160, 2130772161, 2130772162, 2130772163, 2130772164, 2130772165, 2130772166,
                2130772167, 2130772168, 2130772169, 2130772170, 2130772171, 2130772172};
        int[] colorProgressBarAttrs2 = {16842970, 2130772173, 2130772174};
        int[] realtimeBlurViewAttrs2 = {16842960, 16842994, 16842995};
        (attrsB = new int[1])[0] = 2130772175;
        // clickSettingViewAttrs holds four consecutive values, and settingViewAttrs on the next
        // line holds the seven that follow them, so the two sets do not overlap.
        clickSettingViewAttrs = new int[]{2130772176, 2130772177, 2130772178, 2130772179};
        settingViewAttrs = new int[]{2130772180, 2130772181, 2130772182, 2130772183, 2130772184, 2130772185, 2130772186};
        int[] iconViewAttrs3 = {2130772187, 2130772188, 2130772189, 2130772190};
        attrsE = new int[]{2130772191, 2130772192};
        int[] circularProgressBarAttrs3 = {2130772193, 2130772194};
        int[] lastAttrs = {2130772195, 2130772196, 2130772197, 2130772198};
    }
}
