// Stand-in for QMUIFragmentActivity of com.qmuiteam:arch (not served by any reachable registry).
package com.qmuiteam.qmui.arch;

public class QMUIFragmentActivity extends QMUIActivity {
}
