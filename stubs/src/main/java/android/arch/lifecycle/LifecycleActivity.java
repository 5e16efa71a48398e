/*
 * Stand-in for LifecycleActivity, which shipped only in pre-release lifecycle versions that no
 * registry serves. A FragmentActivity is already a LifecycleOwner, so nothing more is needed.
 */
package android.arch.lifecycle;

import android.support.v4.app.FragmentActivity;

public class LifecycleActivity extends FragmentActivity {
}
