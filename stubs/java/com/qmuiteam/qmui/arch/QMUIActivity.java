// Stand-in for QMUIActivity of com.qmuiteam:arch (not served by any reachable registry).
package com.qmuiteam.qmui.arch;

public class QMUIActivity extends androidx.appcompat.app.AppCompatActivity {
}
