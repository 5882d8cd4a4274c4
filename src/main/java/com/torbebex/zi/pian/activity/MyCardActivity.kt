/*
 * Lists saved cards from LitePal in a two-column grid and deletes records whose image file no
 * longer exists. makeCardLauncher appends the CardDb returned by the card-making flow.
 * detailsLauncher removes the card that was last opened once CardActivity returns RESULT_OK.
 * isEmpty runs after every change to the list to toggle the empty-state image. The add button only
 * calls showVideoAd; the card-making screen is started from adCloseCallBack.
 */
package com.torbebex.zi.pian.activity

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.torbebex.zi.pian.R
import com.torbebex.zi.pian.ad.AdActivity
import com.torbebex.zi.pian.adapter.CardAdapter
import com.torbebex.zi.pian.entity.CardDb
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import java.io.File
import org.litepal.LitePal

class MyCardActivity : AdActivity() {
    override fun getContentViewId(): Int = R.layout.activity_my_card

    /**
     * A cancelled result, missing data or a null "card" extra leaves the list as it is.
     */
    private val makeCardLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val data = result.data
        if (result.resultCode == RESULT_OK && data != null) {
            val card = data.getSerializableExtra("card") as CardDb?
            if (card != null) {
                adapter.addData(card)
                isEmpty()
            }
        }
    }

    // 详情页返回 RESULT_OK 时移除的名片
    private var detailsCard: CardDb? = null
    /**
     * Relies on detailsCard, which goDetails sets just before launching, so the result always
     * applies to the card opened last.
     */
    private val detailsLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val card = detailsCard
        if (result.resultCode == RESULT_OK && card != null) {
            adapter.remove(card)
            isEmpty()
        }
    }

    override fun adCloseCallBack() {
        // This is the only place the card-making screen is started.
        makeCardLauncher.launch(Intent(this, MakeCardActivity::class.java))
    }

    /**
     * Assigned in init before loadData or any listener uses it; both launcher callbacks read it
     * too.
     */
    private lateinit var adapter: CardAdapter
    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("我的名片")
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<QMUITopBarLayout>(R.id.topBar).addRightImageButton(R.mipmap.ic_my_card_add, R.id.top_bar_right_image)
            .setOnClickListener { showVideoAd() }
        adapter = CardAdapter(ArrayList())
        // The clicked position is resolved to its CardDb, which goDetails passes to the details
        // screen.
        adapter.setOnItemClickListener { _: BaseQuickAdapter<*, *>, _: View, i: Int -> goDetails(adapter.getItem(i)) }
        findViewById<RecyclerView>(R.id.recycler_card).layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.recycler_card).adapter = adapter
        loadData()
        showSecondPageAd_TwoBanner(
            findViewById<FrameLayout>(R.id.bannerView),
            findViewById<FrameLayout>(R.id.bannerView2)
        )
    }

    private fun goDetails(card: CardDb) {
        val intent = Intent(this, CardActivity::class.java)
        intent.putExtra("card", card)
        detailsCard = card
        detailsLauncher.launch(intent)
    }

    /**
     * Each record whose cardPath file is missing is deleted from the database and collected. For
     * example, three records with one missing file leave two shown and one deleted.
     */
    private fun loadData() {
        val list = LitePal.findAll(CardDb::class.java)
        val removeList: MutableList<CardDb> = ArrayList()
        for (db in list) {
            if (!File(db.cardPath).exists()) {
                removeList.add(db)
                db.delete()
            }
        }
        // Removing after the loop avoids changing the list while iterating over it.
        list.removeAll(removeList)
        adapter.setNewInstance(list)
        isEmpty()
    }

    private fun isEmpty() {
        // An itemCount of zero shows the empty image; any item hides it.
        findViewById<ImageView>(R.id.iv_card_empty).visibility =
            if (adapter.itemCount > 0) View.GONE else View.VISIBLE
    }
}
