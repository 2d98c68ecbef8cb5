/*
 * Lets the user pick a color for one group from all GroupColor values shown in a four-column grid.
 * The adapter reports each pick through onColorChanged, which updates mCurrentGroupColor and
 * animates the header background and title colors from the old to the new color. Confirming writes
 * the color through Cache and reports RESULT_OK to the target fragment; cancelling reports
 * RESULT_CANCELED, and both then dismiss. The pending choice survives recreation through Icepick.
 * Both buttons need a target fragment and request code set before the dialog is shown.
 */
package com.galvovel.izurvive.dialog;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.galvovel.h1z1map.R;
import com.galvovel.izurvive.activity.App;
import com.galvovel.izurvive.activity.BaseDialogFragment;
import com.galvovel.izurvive.adapter.ColorAdapter;
import com.galvovel.izurvive.data.Cache;
import com.galvovel.izurvive.model.Group;
import com.galvovel.izurvive.model.GroupColor;
import com.galvovel.izurvive.widget.ColorItemAnimator;

import icepick.Icepick;
import icepick.State;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GroupColorDialog extends BaseDialogFragment implements ColorAdapter.GroupColorChangedListener
{
    private                                                                 Group mGroup;
    /**
     * Color picked but not yet saved. It is null until onCreateView fills it from saved state or
     * from the group.
     */
    @State protected                                                        GroupColor mCurrentGroupColor;
    @BindView(R.id.title) protected                  TextView alertTitle;
    @BindView(R.id.subtitle) protected                                      TextView alertSubTitle;
    @BindView(R.id.top_panel) protected                                     View topPanel;
    @BindView(R.id.color_recycler_view) protected                           RecyclerView colorRecyclerView;

    public static GroupColorDialog newInstance(Group group)
    {
        final GroupColorDialog colorDialog = new GroupColorDialog();
        final Bundle           arguments = new Bundle();
        arguments.putSerializable("argument_group", group);
        colorDialog.setArguments(arguments);
        return colorDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Restoring first lets a color picked before a configuration change win over the group's
        // stored color in the null check below.
        Icepick.restoreInstanceState(this, savedInstanceState);

        this.mGroup = (Group) getArguments().getSerializable("argument_group");

        if (mCurrentGroupColor == null)
        {
            mCurrentGroupColor = mGroup.getColor();
        }

        // The title feature has to be requested before the dialog window receives its content
        // view. The layout supplies its own title instead.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        final View view = inflater.inflate(R.layout.dialog_group_color, container, false);

        // Binding must come before every use of the annotated view fields below.
        ButterKnife.bind(this, view);

        alertTitle.setText(mGroup.getName());

        // Every enum constant is offered, in declaration order, as a list copy handed to the
        // adapter.
        final List<GroupColor> colors = new ArrayList<>(Arrays.asList(GroupColor.values()));

        // The adapter receives the current color so it can mark it as selected.
        final ColorAdapter colorAdapter = new ColorAdapter(getActivity(), colors, mCurrentGroupColor);
        colorAdapter.setOnColorChangedListener(this);

        colorRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        colorRecyclerView.setAdapter(colorAdapter);
        colorRecyclerView.setItemAnimator(new ColorItemAnimator());
        colorRecyclerView.setHasFixedSize(true);

        // Passing the same color twice runs the animation from a color to itself, which simply
        // paints the header and text for the initial choice.
        onColorChanged(mCurrentGroupColor, mCurrentGroupColor);

        return view;
    }

    @OnClick(R.id.positive_button)
    public void positiveClick()
    {
        // The event label is the chosen color's identifier. The write to Cache happens before the
        // target is told, so the target can read the new color at once.
        App.getTracker().send(new HitBuilders.EventBuilder().setCategory("Groups").setAction("Change Color").setLabel(mCurrentGroupColor.getIdentifier()).build());
        Cache.getInstance().setGroupColor(mGroup, mCurrentGroupColor);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent());
        dismiss();
    }

    @OnClick(R.id.negative_button)
    public void negativeClick()
    {
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
        dismiss();
    }

    @Override
    public void onColorChanged(GroupColor oldColor, GroupColor newColor)
    {
        // Stored first, so that confirming or saving state uses the latest pick even while the
        // animation is still running.
        mCurrentGroupColor = newColor;
        ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(),
                                                         oldColor.getColorCode(),
                                                         newColor.getColorCode());
        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animator)
            {
                // ArgbEvaluator yields a boxed packed ARGB int, which is cast back here on each
                // frame.
                topPanel.setBackgroundColor((int) animator.getAnimatedValue());
            }
        });

        int whiteTextColor = ContextCompat.getColor(getContext(), R.color.white);
        int blackTextColor = ContextCompat.getColor(getContext(), R.color.black);
        // Dark colors get white text and light colors get black text. For example, moving from a
        // dark to a light color fades the titles from white to black alongside the background.
        int oldTextColor = oldColor.isDarkColor() ? whiteTextColor : blackTextColor;
        int newTextColor = newColor.isDarkColor() ? whiteTextColor : blackTextColor;

        ValueAnimator textColorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), oldTextColor, newTextColor);
        textColorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animator)
            {
                alertTitle.setTextColor((int) animator.getAnimatedValue());
                alertSubTitle.setTextColor((int) animator.getAnimatedValue());
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.play(colorAnim).with(textColorAnim);
        // Both animators start together and last the platform's short animation time.
        set.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        set.start();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Writes mCurrentGroupColor so onCreateView can restore it after recreation.
        Icepick.saveInstanceState(this, outState);
    }
}
