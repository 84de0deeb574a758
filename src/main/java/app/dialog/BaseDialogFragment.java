/*
 * Base dialog fragment whose dialogs have no title, cannot be cancelled by back press or outside
 * touch, and are retained across configuration changes. A second copy is not added while a
 * fragment with the same tag is already in the manager.
 */
package app.dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class BaseDialogFragment extends DialogFragment {

    public BaseDialogFragment() {
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        setCancelable(false);
        setRetainInstance(true);
    }

    /**
     * Uses the runtime class name as the tag, so while one instance of a subclass is present,
     * showing another instance of it is skipped.
     */
    public void show(FragmentManager manager) {
        show(manager, this.getClass().getName());
    }

    @Override
    public void show(FragmentManager manager, String name) {
        // 同一 tag 的對話框已存在時不重複加入
        synchronized (DialogFragment.class) {
            Fragment prev = manager.findFragmentByTag(name);
            if (prev == null) {
                super.show(manager, name);
            }
        }
    }
}
