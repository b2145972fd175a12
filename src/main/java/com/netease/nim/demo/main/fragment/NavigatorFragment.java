/*
 * Shows one of two group screens inside relation_activity, chosen by the integer argument
 * fragmentTab. A value of 1 embeds GroupRankingFragment and 2 embeds GroupManagerFragment, each
 * into rl_m with a matching title and a hidden create label. onViewCreated runs init, then reads
 * the argument, then initView, so the switch sees the argument's value. Any other value leaves the
 * title and container as inflated. The left header icon opens the MainActivity drawer.
 */
package com.netease.nim.demo.main.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.op.yg_news.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.News.Base.BaseFragment;
import com.netease.nim.demo.main.activity.MainActivity;
import com.netease.nim.demo.main.fragment.team.GroupManagerFragment;
import com.netease.nim.demo.main.fragment.team.GroupRankingFragment;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class NavigatorFragment extends BaseFragment {
    @ViewInject(R.id.img_btn_left)
    private ImageView ivLeft;
    @ViewInject(R.id.img_btn_right)
    private ImageView ivRight;
    @ViewInject(R.id.txt_title_top)
    private TextView txtTitle;
    @ViewInject(R.id.tv_create)
    private TextView tvCreate;

    private Activity context;
    /**
     * Defaults to 0, which matches no case in initView.
     */
    private int fragmentTab = 0;//1是群排行 2是群列表
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.relation_activity, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
        // getArguments must be non-null here; a missing fragmentTab key yields 0, so nothing is
        // embedded.
        fragmentTab = getArguments().getInt("fragmentTab",0);
        initView();
    }

    @Override
    protected void init() {
        super.init();
        context = getActivity();
    }

    @Override
    protected void initView() {
        super.initView();
        // Example: fragmentTab 2 sets the title to 群列表, hides the create label and adds
        // GroupManagerFragment if rl_m holds no fragment yet.
        switch (fragmentTab) {
            case 1:
                txtTitle.setText("群排行");
                tvCreate.setVisibility(View.GONE);
                // A child is added into rl_m only when none is there yet.
                if (getChildFragmentManager().findFragmentById(R.id.rl_m) == null) {
                    getChildFragmentManager().beginTransaction().add(R.id.rl_m,new GroupRankingFragment()).commit();
                }
                break;
            case 2:
                txtTitle.setText("群列表");
                tvCreate.setVisibility(View.GONE);
                // A child already in rl_m, such as one restored by the FragmentManager, is kept
                // instead of stacking another.
                if (getChildFragmentManager().findFragmentById(R.id.rl_m) == null) {
                    getChildFragmentManager().beginTransaction().add(R.id.rl_m,new GroupManagerFragment()).commit();
                }
                break;
            default:
                break;
        }
        // Applied for every tab value, matched or not.
        txtTitle.setTypeface(DemoCache.typeface);
    }

    @Override
    protected void initData() {
        super.initData();
    }
    /**
     * Both header icons route here; only the left one opens the drawer.
     */
    @Event(value = {R.id.img_btn_left,R.id.img_btn_right})
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.img_btn_left:
                MainActivity.mainActivity.drawer.openDrawer(Gravity.LEFT);
                break;
            default:
                break;
        }
    }

    @Override
    protected void getData() {
        super.getData();
    }
}
