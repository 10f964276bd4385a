/*
 * Main screen with two list modes, chosen by the "user_type" value saved at login. "wuliu" gets a
 * three-page ViewPager under a three-column tab grid; any other value gets an eight-page pager
 * under a sideways-scrolling tab row. Swiping a page calls onPageSelected, then changeLayout,
 * which moves the pager and redraws the matching tab adapter with the new highlighted position. A
 * bottom bar switches between the list container of the active mode and a "my" fragment declared
 * in the layout. Back must be pressed twice within two seconds to exit, and missing runtime
 * permissions are requested at startup.
 */
package com.auto.fabestexpress;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.auto.fabestexpress.adapter.MainBarPagerAdapter;
import com.auto.fabestexpress.adapter.TabAdapter;
import com.auto.fabestexpress.adapter.YWTabAdapter;
import com.auto.fabestexpress.fragment.AllFragment;
import com.auto.fabestexpress.fragment.AllThreeFragment;
import com.auto.fabestexpress.fragment.AllTwoFragment;
import com.auto.fabestexpress.fragment.YWAllFragment;
import com.auto.fabestexpress.fragment.YWAllFragmentEight;
import com.auto.fabestexpress.fragment.YWAllFragmentFive;
import com.auto.fabestexpress.fragment.YWAllFragmentFour;
import com.auto.fabestexpress.fragment.YWAllFragmentSeven;
import com.auto.fabestexpress.fragment.YWAllFragmentSix;
import com.auto.fabestexpress.fragment.YWAllFragmentThree;
import com.auto.fabestexpress.fragment.YWAllFragmentTwo;
import com.auto.fabestexpress.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private RecyclerView tab_lv;
    private RecyclerView yw_tab_lv;
    private TabAdapter adapter;
    private YWTabAdapter yw_adapter;
    private List<String> names = new ArrayList<>();
    /**
     * Pages for the "wuliu" mode; index i matches label i in names.
     */
    public Fragment[] mFragments = new Fragment[3];
    private List<String> yw_names = new ArrayList<>();
    /**
     * Pages for every other mode; index i matches label i in yw_names.
     */
    public Fragment[] yw_mFragments = new Fragment[8];
    /**
     * Single slot for the layout-declared "my" fragment, shown or hidden over the list container.
     */
    public Fragment[] mfs = new Fragment[1];
    private LinearLayout list_ll;
    private LinearLayout my_ll;
    private TextView title_name;
    private ImageView im_list;
    private ImageView im_my;
    private ViewPager vp;
    private ViewPager yw_vp;
    private LinearLayout list_layout;
    private LinearLayout yw_list_layout;
    private UserUtil us;
    /**
     * The initial "1" is overwritten in onCreate; any value other than "wuliu" selects the
     * eight-tab mode.
     */
    String type = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        us = UserUtil.getUserUtil(this);
        // Must be read before initView, because initView, showMyFragment, changeLayout and
        // changeBottomBar all branch on it.
        type = us.getShareStringData("user_type");
        cheakPermission();
        // The three labels here and the eight in yw_names line up by index with the fragments
        // created in initView.
        names.add("未提交");
        names.add("审核中");
        names.add("已审核");
        yw_names.add("申请中");
        yw_names.add("待上传资料");
        yw_names.add("待审批");
        yw_names.add("待签约");
        yw_names.add("放款中");
        yw_names.add("已放款");
        yw_names.add("已完成");
        yw_names.add("已关闭");
        initView();
    }

    private void initView() {
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("列表");
        // Taken from the layout instead of created, so it can be shown and hidden without adding
        // it.
        mfs[0] = getSupportFragmentManager().findFragmentById(R.id.my_fm);
        if ("wuliu".equals(type)) {
            list_layout = (LinearLayout) findViewById(R.id.list_layout);
            tab_lv = (RecyclerView) findViewById(R.id.tab_lv);
            // Three columns put all three tabs on one row.
            tab_lv.setLayoutManager(new GridLayoutManager(this, 3));
            vp = (ViewPager) findViewById(R.id.vp);
            // A limit of at least page count minus one keeps every page alive, so switching tabs
            // does not rebuild fragments.
            vp.setOffscreenPageLimit(3);
            vp.addOnPageChangeListener(this);
            mFragments[0] = new AllFragment();
            mFragments[1]= new AllTwoFragment();
            mFragments[2] = new AllThreeFragment();
            vp.setAdapter(new MainBarPagerAdapter(getSupportFragmentManager(), mFragments));
            adapter = new TabAdapter(this, names, tab_lv, vp);
            tab_lv.setAdapter(adapter);

        } else {
            yw_list_layout = (LinearLayout) findViewById(R.id.yw_list_layout);
            yw_tab_lv = (RecyclerView) findViewById(R.id.yw_tab_lv);
            // One row laid out horizontally lets the eight tabs scroll sideways.
            yw_tab_lv.setLayoutManager(new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.HORIZONTAL));
            yw_vp = (ViewPager) findViewById(R.id.yw_vp);
            // 7 is eight pages minus one, so all eight stay alive.
            yw_vp.setOffscreenPageLimit(7);
            yw_vp.addOnPageChangeListener(this);
            yw_mFragments[0] = new YWAllFragment();
            yw_mFragments[1]= new YWAllFragmentTwo();
            yw_mFragments[2] = new YWAllFragmentThree();
            yw_mFragments[3] = new YWAllFragmentFour();
            yw_mFragments[4] = new YWAllFragmentFive();
            yw_mFragments[5] = new YWAllFragmentSix();
            yw_mFragments[6] = new YWAllFragmentSeven();
            yw_mFragments[7] = new YWAllFragmentEight();
            yw_vp.setAdapter(new MainBarPagerAdapter(getSupportFragmentManager(), yw_mFragments));
            yw_adapter = new YWTabAdapter(this, yw_names, yw_tab_lv, yw_vp);
            yw_tab_lv.setAdapter(yw_adapter);
        }

        list_ll = (LinearLayout) findViewById(R.id.list_ll);
        my_ll = (LinearLayout) findViewById(R.id.my_ll);
        im_list = (ImageView) findViewById(R.id.im_list);
        im_my = (ImageView) findViewById(R.id.im_my);

        list_ll.setOnClickListener(this);
        my_ll.setOnClickListener(this);
        // The screen opens on the list with the "my" fragment hidden.
        showMyFragment(false);
    }

    /**
     * Only the list container of the mode chosen in initView was looked up, so this must branch on
     * type the same way; true shows the "my" fragment and hides that container, false does the
     * reverse.
     */
    public void showMyFragment(boolean is) {
        if ("wuliu".equals(type)) {
            if (is) {
                getSupportFragmentManager().beginTransaction().show(mfs[0]).commit();
                list_layout.setVisibility(View.GONE);
            } else {
                getSupportFragmentManager().beginTransaction().hide(mfs[0]).commit();
                list_layout.setVisibility(View.VISIBLE);
            }
        } else {
            if (is) {
                getSupportFragmentManager().beginTransaction().show(mfs[0]).commit();
                yw_list_layout.setVisibility(View.GONE);
            } else {
                getSupportFragmentManager().beginTransaction().hide(mfs[0]).commit();
                yw_list_layout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Both icons are reset first, then one is highlighted: index 0 selects the list icon and any
     * other index selects "my".
     */
    private void setImageSelect(int index) {
        im_list.setBackgroundResource(R.mipmap.i_home);
        im_my.setBackgroundResource(R.mipmap.i_my);
        if (index == 0) {
            im_list.setBackgroundResource(R.mipmap.i_home_p);
        } else {
            im_my.setBackgroundResource(R.mipmap.i_my_p);
        }
    }
    /**
     * On API 23 and above, a single request asks for all five permissions if any one of them is
     * not granted, using request code 1.
     */
    public void cheakPermission() {
        //6.0才用动态权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
    }

    /**
     * Called from onPageSelected; once the pager is already on that page, setCurrentItem returns
     * without raising another selection, so the call does not loop.
     */
    public void changeLayout(int index) {
        if ("wuliu".equals(type)) {
            vp.setCurrentItem(index, false);
        } else {
            yw_vp.setCurrentItem(index, false);
        }
        changeBottomBar(index);
    }

    /**
     * Redraws the tab strip, not the bottom bar: the adapter stores the chosen position and
     * notifyDataSetChanged rebinds the rows with the new highlight.
     */
    private void changeBottomBar(int index) {
        if ("wuliu".equals(type)) {
            adapter.setClickPosition(index);
            adapter.notifyDataSetChanged();
        } else {
            yw_adapter.setClickPosition(index);
            yw_adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        changeLayout(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Bottom-bar handler that sets the title, swaps list and "my" fragment, and highlights the
     * matching icon.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.list_ll:
                title_name.setText("列表");
                showMyFragment(false);
                setImageSelect(0);
                break;
            case R.id.my_ll:
                title_name.setText("我的");
                showMyFragment(true);
                setImageSelect(1);
                break;
        }
    }

    /**
     * Time of the last Back press that showed the hint; 0 makes the first press always show it.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

            // Example: a first press at t shows the hint and stores t; a second at t+1500 exits,
            // while one at t+2500 shows the hint again and stores the new time.
            if ((System.currentTimeMillis() - exitTime) > 2000) {


                Toast.makeText(getApplicationContext(), "再按一次退出程序",

                        Toast.LENGTH_SHORT).show();

                exitTime = System.currentTimeMillis();

            } else {
               finish();
                System.exit(0);
            }

            // Returning true consumes Back, so the default handling does not finish the activity.
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }
}
