package android.databinding;

/**
 * Stand-in for the data binding library's DynamicUtil (library 3.x, not served here): the
 * unboxing helpers that binding classes call, handed on to ViewDataBinding's own in library 1.3.1.
 */
public class DynamicUtil {
    public static int safeUnbox(Integer boxed) {
        return ViewDataBinding.safeUnbox(boxed);
    }

    public static boolean safeUnbox(Boolean boxed) {
        return ViewDataBinding.safeUnbox(boxed);
    }
}
