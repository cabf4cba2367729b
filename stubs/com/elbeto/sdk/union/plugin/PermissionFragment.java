/* Stand-in for the union SDK host (com.elbeto.sdk.union): the headless fragment a plug-in attaches to the
 * game's activity for permission results; this stand-in handles none. */
package com.elbeto.sdk.union.plugin;

import android.app.Fragment;

public class PermissionFragment extends Fragment {
}
