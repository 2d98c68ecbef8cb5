/*
 * Lets the user pick a name, password and color, then either create a new group or join an
 * existing one. onCreate wires text changes and button clicks into RxJava chains: two show or hide
 * each field's error label, and two call submitGroup only when both fields are valid. submitGroup
 * rejects names already in the Cache, shows loading and hands the Group to RequestManager. Its
 * callbacks either show an error and end loading, or go through finishWithGroup, which caches the
 * group and returns it as the result. mCurrentGroupColor survives recreation and drives the
 * animated bar and text colors.
 */
package com.galvovel.izurvive.activity;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galvovel.h1z1map.R;
import com.galvovel.izurvive.adapter.ColorAdapter;
import com.galvovel.izurvive.data.Cache;
import com.galvovel.izurvive.data.MapManagement;
import com.galvovel.izurvive.data.MapManagementUpdateListener;
import com.galvovel.izurvive.model.Group;
import com.galvovel.izurvive.model.GroupColor;
import com.galvovel.izurvive.network.RequestManager;
import com.galvovel.izurvive.network.RequestManagerGroupCallback;
import com.galvovel.izurvive.widget.AutoFitGridLayoutManager;
import com.galvovel.izurvive.widget.ColorItemAnimator;
import com.galvovel.izurvive.widget.ContentLoadingProgressBar;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;

import icepick.Icepick;
import icepick.State;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Serves as its own listener for color picks from ColorAdapter, map update notices from
 * MapManagement and group request results from RequestManager.
 */
public class NewGroupActivity extends AppCompatActivity implements ColorAdapter.GroupColorChangedListener
        , MapManagementUpdateListener, RequestManagerGroupCallback
{
    /**
     * These fields are assigned by the binding class during ButterKnife.bind in onCreate, so they
     * are null before that call and cannot be private.
     */
    @BindView(R.id.headerBar)
    protected View mHeaderBar;
    @BindView(R.id.toolbar_actionbar)
    protected Toolbar mActionBarToolbar;
    @BindView(R.id.toolbar_title)
    protected TextView mToolbarTitle;
    @BindView(R.id.create)
    protected Button mCreateButton;
    @BindView(R.id.join)
    protected Button mJoinButton;
    @BindView(R.id.progress_bar)
    protected ContentLoadingProgressBar mProgressBar;

    @BindView(R.id.group_name)
    protected EditText mGroupNameEt;
    @BindView(R.id.group_name_error)
    protected TextView mGroupNameErrorTv;

    @BindView(R.id.group_password)
    protected EditText mGroupPasswordEt;

    @BindView(R.id.group_password_error)
    protected TextView mGroupPasswordErrorTv;

    @BindView(R.id.color_recycler_view)
    protected RecyclerView colorRecyclerView;

    /**
     * Restored by Icepick in onCreate and saved in onSaveInstanceState; null on a first launch
     * until onCreate falls back to the first enum constant.
     */
    @State protected GroupColor mCurrentGroupColor;

    /**
     * Collects every subscription made in onCreate so onDestroy can dispose them together.
     */
    private CompositeDisposable disposables;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_group_activity);
        ButterKnife.bind(this);
        // Restoring before the null check below lets a color chosen before rotation win over the
        // default.
        Icepick.restoreInstanceState(this, savedInstanceState);

        setSupportActionBar(mActionBarToolbar);
        getSupportActionBar().setTitle(R.string.title_group_new);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_24dp);

        // Holds the colors in enum declaration order; the adapter shows this list and index 0 is
        // the default pick.
        List<GroupColor> colors = new ArrayList<>(Arrays.asList(GroupColor.values()));

        if(mCurrentGroupColor == null)
        {
            // Assumes GroupColor has at least one constant, otherwise get(0) throws.
            mCurrentGroupColor = colors.get(0);
        }

        // Passing the same color as old and new animates from a color to itself, which just
        // applies the theme. It has to run after setHomeAsUpIndicator because the text animator
        // tints the navigation icon.
        onColorChanged(mCurrentGroupColor, mCurrentGroupColor);

        ColorAdapter colorAdapter = new ColorAdapter(this, colors, mCurrentGroupColor);
        colorAdapter.setOnColorChangedListener(this);

        int COLUMN_WIDTH_DP = 52;
        // applyDimension multiplies by the screen density, e.g. 52 dp at density 2.0 gives 104 px
        // and at 1.5 gives 78 px; this pixel value is what AutoFitGridLayoutManager receives as
        // the column width.
        int columnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, COLUMN_WIDTH_DP, getResources().getDisplayMetrics());

        colorRecyclerView.setLayoutManager(new AutoFitGridLayoutManager(this, columnWidth));
        colorRecyclerView.setAdapter(colorAdapter);
        colorRecyclerView.setItemAnimator(new ColorItemAnimator());
        colorRecyclerView.setHasFixedSize(true);


        disposables = new CompositeDisposable();

        // Shared, since a view only keeps one click listener
        Observable<Object> createClicks = RxView.clicks(mCreateButton).share();
        // A single click on either button reaches three chains: the name validation chain, the
        // password validation chain and the matching submit chain.
        Observable<Object> joinClicks = RxView.clicks(mJoinButton).share();

        // RxTextView.textChanges emits the current text on each subscription, so every chain that
        // uses nameValid gets a value right away. Copying to a String gives distinctUntilChanged
        // value equality, so an edit that leaves the same text emits nothing new.
        Observable<Boolean> nameValid = RxTextView.textChanges(mGroupNameEt)
                .map(new Function<CharSequence, String>()
                {
                    @Override
                    public String apply(CharSequence charSequence) throws Exception
                    {
                        return new StringBuilder(charSequence).toString();
                    }
                })
                .distinctUntilChanged()
                .map(new Function<String, Boolean>()
                {
                    @Override
                    public Boolean apply(String newName) throws Exception
                    {
                        // At least 3 characters: "ab" gives false, "abc" gives true.
                        return newName.length() >= 3;
                    }
                });

        // Triggers for refreshing the name error: validity changes, minus the first value from
        // subscribing so an empty field shows no error on launch, plus every Create or Join click,
        // so pressing a button with a short name shows the error at once.
        disposables.add(Observable.merge(nameValid.skip(1L)
                .debounce(new Function<Boolean, Observable<Long>>()
                {
                    @Override
                    public Observable<Long> apply(Boolean isNameValid) throws Exception
                    {
                        // Don't delay correct entries
                        long delayMs = isNameValid ? 0 : 1000;
                        // Debounce emits an item only when its timer fires before a newer item
                        // arrives. Typing "ab" starts a 1000 ms wait; typing "c" within it emits
                        // true after 0 ms, so the error never flashes in between.
                        return Observable.timer(delayMs, TimeUnit.MILLISECONDS);
                    }
                }), createClicks, joinClicks)
                .withLatestFrom(nameValid, new BiFunction<Object, Boolean, Boolean>()
        {
            // Whatever the trigger, a validity change or a click, the value passed on is the
            // latest validity from a separate subscription to nameValid.
            @Override
            public Boolean apply(Object emitedItem, Boolean lastNameValidState) throws Exception
            {
                return lastNameValidState;
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>()
                {
                    // The debounce timers run on a background scheduler, so observeOn above moves
                    // these view updates to the main thread.
                    @Override
                    public void accept(Boolean isNameValid) throws Exception
                    {
                        // The fixed message replaces whatever text submitGroup or a request
                        // callback last put in this label.
                        mGroupNameErrorTv.setText("Name needs to be at least 3 characters");
                        // INVISIBLE rather than GONE keeps the label's space, so the form does not
                        // shift when the error appears.
                        mGroupNameErrorTv.setVisibility(isNameValid ? View.INVISIBLE : View.VISIBLE);

                        if(isNameValid)
                        {
                            mGroupNameEt.getBackground().clearColorFilter();
                        }
                        else
                        {
                            // SRC_ATOP tints only the pixels the field's background drawable
                            // already paints; clearColorFilter above restores its original look.
                            mGroupNameEt.getBackground().setColorFilter(ContextCompat.getColor(NewGroupActivity.this, R.color.error_color), PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                }));

        // Same validity rule and error chain as the name, applied to the password field.
        Observable<Boolean> passwordValid = RxTextView.textChanges(mGroupPasswordEt)
                .map(new Function<CharSequence, String>()
                {
                    @Override
                    public String apply(CharSequence charSequence) throws Exception
                    {
                        return new StringBuilder(charSequence).toString();
                    }
                })
                .distinctUntilChanged()
                .map(new Function<String, Boolean>()
                {
                    @Override
                    public Boolean apply(String newPassword) throws Exception
                    {
                        return newPassword.length() >= 3;
                    }
                });

        disposables.add(Observable.merge(passwordValid.skip(1L)
                .debounce(new Function<Boolean, Observable<Long>>()
                {
                    @Override
                    public Observable<Long> apply(Boolean isPasswordValid) throws Exception
                    {
                        // Don't delay correct entries
                        long delayMs = isPasswordValid ? 0 : 1000;
                        return Observable.timer(delayMs, TimeUnit.MILLISECONDS);
                    }
                }), createClicks, joinClicks)
                .withLatestFrom(passwordValid, new BiFunction<Object, Boolean, Boolean>()
        {
            @Override
            public Boolean apply(Object emitedItem, Boolean lastPasswordValidState) throws Exception
            {
                return lastPasswordValidState;
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>()
                {
                    @Override
                    public void accept(Boolean isPasswordValid) throws Exception
                    {
                        // Like the name label, this text overwrites the wrong-password message set
                        // by onGroupForbidden on the next change or click.
                        mGroupPasswordErrorTv.setText("Password needs to be at least 3 characters");
                        mGroupPasswordErrorTv.setVisibility(isPasswordValid ? View.INVISIBLE : View.VISIBLE);

                        if(isPasswordValid)
                        {
                            mGroupPasswordEt.getBackground().clearColorFilter();
                        }
                        else
                        {
                            mGroupPasswordEt.getBackground().setColorFilter(ContextCompat.getColor(NewGroupActivity.this, R.color.error_color), PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                }));

        // combineLatest emits only once both inputs have a value, which their initial text
        // supplies. With name "abc" and password "ab" it yields false, and true once the password
        // reaches 3 characters.
        Observable<Boolean> formValid = Observable.combineLatest(nameValid, passwordValid,
                new BiFunction<Boolean, Boolean, Boolean>()
        {
            @Override
            public Boolean apply(Boolean isNameValid, Boolean isPasswordValid) throws Exception
            {
                return isNameValid && isPasswordValid;
            }
        });

        // A Create click submits only if the latest combined validity is true; an invalid click is
        // dropped here while the validation chains show the errors.
        disposables.add(createClicks
                .withLatestFrom(formValid, new BiFunction<Object, Boolean, Boolean>()
        {
            @Override
            public Boolean apply(Object emitedItem, Boolean lastFormValidState) throws Exception
            {
                return lastFormValidState;
            }
        })
                .filter(new Predicate<Boolean>()
                {
                    @Override
                    public boolean test(Boolean lastFormValidState) throws Exception
                    {
                        return lastFormValidState;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>()
                {
                    @Override
                    public void accept(Boolean valid) throws Exception
                    {
                        // true selects creation through RequestManager.createGroup.
                        submitGroup(true);
                    }
                }));

        // Same gate as Create, but submitting with false sends the group to
        // RequestManager.validateGroup to join an existing one.
        disposables.add(joinClicks
                .withLatestFrom(formValid, new BiFunction<Object, Boolean, Boolean>()
                {
                    @Override
                    public Boolean apply(Object emitedItem, Boolean lastFormValidState) throws Exception
                    {
                        return lastFormValidState;
                    }
                })
                .filter(new Predicate<Boolean>()
                {
                    @Override
                    public boolean test(Boolean lastFormValidState) throws Exception
                    {
                        return lastFormValidState;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>()
                {
                    @Override
                    public void accept(Boolean valid) throws Exception
                    {
                        submitGroup(false);
                    }
                }));
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The map update listener is registered only while the activity is visible; onStop removes
        // it again.
        MapManagement.setUpdateListener(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        MapManagement.removeUpdateListener(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Disposing ends every text and click subscription so none keeps calling into the
        // destroyed activity's views.
        if (disposables != null)
        {
            disposables.dispose();
        }
    }

    @Override
    public void onMapUpdatesAvailable()
    {
        // runOnUiThread puts the Toast on the main thread whatever thread MapManagement calls this
        // from.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(NewGroupActivity.this, R.string.dialog_map_update_available_title, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds a Group from the current text and color. A name already in the Cache is reported on
     * the name label and sends no request. Otherwise the buttons are disabled and one request
     * starts, and each result callback below either calls setLoading(false) or finishes through
     * finishWithGroup.
     */
    public void submitGroup(boolean isCreating)
    {
        Group group = new Group(mGroupNameEt.getText().toString()
                , mGroupPasswordEt.getText().toString()
                , mCurrentGroupColor
                , true
        );

        // The duplicate check compares names only, so a cached name is refused whatever password
        // is entered.
        if(Cache.getInstance().getGroupByName(group.getName()) != null)
        {
            mGroupNameErrorTv.setText(getString(R.string.message_group_already_joined, group.getName()));
            mGroupNameErrorTv.setVisibility(View.VISIBLE);
        }
        else
        {
            // Loading disables both buttons, so no second request can start while this one is
            // pending.
            setLoading(true);

            if (isCreating)
            {
                RequestManager.createGroup(group, this);
            }
            else
            {
                RequestManager.validateGroup(group, this);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Icepick writes mCurrentGroupColor into the same Bundle after the framework state.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The close icon finishes without setting a result, so the caller receives
            // RESULT_CANCELED.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setLoading(boolean loading)
    {
        mCreateButton.setEnabled(!loading);
        mJoinButton.setEnabled(!loading);

        if(loading)
        {
            mProgressBar.show();
        } else
        {
            mProgressBar.hide();
        }
    }

    /**
     * Used for both outcomes: isNewGroup is true after creation and false after joining, and the
     * caller reads it with the group from the result intent.
     */
    public void finishWithGroup(Group group, boolean isNewGroup)
    {
        // The group is added before counting, so the "Number of Groups" value includes it: with
        // two cached groups before, 3 is sent.
        Cache.getInstance().addGroup(group);

        setLoading(false);

        Tracker mTracker = App.getTracker();

        // The "Join" action is logged for created and joined groups alike.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Groups")
                .setAction("Join")
                .build());

        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Groups")
                .setLabel("Number of Groups")
                .setValue(Cache.getInstance().getGroups().size())
                .build());

        // The caller reads the extras "intent_group" and "intent_group_has_been_created" from this
        // intent.
        final Intent resultIntent = new Intent();
        resultIntent.putExtra("intent_group", group);
        resultIntent.putExtra("intent_group_has_been_created", isNewGroup);
        setResult(AppCompatActivity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onGroupConflict(Group group)
    {
        // If group already exists and creating, tell user
        mGroupNameErrorTv.setText(getString(R.string.message_group_create_already_exists, group.getName()));
        mGroupNameErrorTv.setVisibility(View.VISIBLE);
        setLoading(false);

        // This case is logged under the "Join Failed" action too.
        Tracker mTracker = App.getTracker();

        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Groups")
                .setAction("Join Failed")
                .setLabel("Group existed")
                .build());
    }

    @Override
    public void onGroupCreated(Group group)
    {
        // If group created, set result and finish
        finishWithGroup(group, true);
    }

    /**
     * The unknown name is shown on the name label and loading ends, so the user can correct it and
     * retry.
     */
    @Override
    public void onGroupNotFound(Group group)
    {
        // If group not found, tell error
        mGroupNameErrorTv.setText(getString(R.string.message_group_join_not_existent, group.getName()));
        mGroupNameErrorTv.setVisibility(View.VISIBLE);
        setLoading(false);

        Tracker mTracker = App.getTracker();

        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Groups")
                .setAction("Join Failed")
                .setLabel("Group doesn't exist")
                .build());
    }

    /**
     * A wrong password is reported on the password label, not the name label.
     */
    @Override
    public void onGroupForbidden(Group group)
    {
        // If password wrong, tell error
        mGroupPasswordErrorTv.setText(R.string.message_group_join_wrong_password);
        mGroupPasswordErrorTv.setVisibility(View.VISIBLE);
        setLoading(false);

        Tracker mTracker = App.getTracker();

        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Groups")
                .setAction("Join Failed")
                .setLabel("Group password wrong")
                .build());
    }

    @Override
    public void onGroupValid(Group group)
    {
        // If group valid, set result and finish
        finishWithGroup(group, false);
    }

    /**
     * Errors not tied to one field are shown as a short Toast using the application context; the
     * form keeps what was entered.
     */
    @Override
    public void onGroupValidationFailed(Group group)
    {
        // Any other failure, e.g. a server error
        Toast.makeText(App.getAppContext(), App.getAppContext().getString(R.string.message_group_server_error), Toast.LENGTH_SHORT).show();
        setLoading(false);
    }

    /**
     * Same handling as a failed validation, for the create request.
     */
    @Override
    public void onGroupCreationFailed(Group group)
    {
        // Any other failure, e.g. a server error
        Toast.makeText(App.getAppContext(), App.getAppContext().getString(R.string.message_group_server_error), Toast.LENGTH_SHORT).show();
        setLoading(false);
    }

    /**
     * Called by ColorAdapter on a pick and once from onCreate. The new color is stored before
     * animating, so saving state or submitting uses it even mid-animation. Up to three animators
     * run together: bar and header background, text and icon color, and on Lollipop and later the
     * status bar.
     */
    @Override
    public void onColorChanged(GroupColor oldColor, GroupColor newColor)
    {
        mCurrentGroupColor = newColor;

        // ArgbEvaluator blends each color channel separately between the two int color codes.
        final ValueAnimator backgroundColorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(),
                oldColor.getColorCode(),
                newColor.getColorCode());

        backgroundColorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animator)
            {
                mActionBarToolbar.setBackgroundColor((int) animator.getAnimatedValue());
                mHeaderBar.setBackgroundColor((int) animator.getAnimatedValue());
            }
        });

        final int whiteColor = ContextCompat.getColor(this, R.color.white);
        final int blackColor = ContextCompat.getColor(this, R.color.black);

        // Text is white on a dark color and black on a light one, so going from a dark to a light
        // color fades the text from white to black.
        int oldTextColor = oldColor.isDarkColor() ? whiteColor : blackColor;
        int newTextColor = !newColor.isDarkColor() ? blackColor : whiteColor;

        final ValueAnimator textColorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(),
                oldTextColor,
                newTextColor);

        textColorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animator)
            {
                int animatedColor = (int) animator.getAnimatedValue();

                // The navigation icon was set in onCreate before the first call, so it is present
                // here.
                mActionBarToolbar.getNavigationIcon().setColorFilter(animatedColor, PorterDuff.Mode.SRC_ATOP);

                mCreateButton.setTextColor(animatedColor);
                mJoinButton.setTextColor(animatedColor);

                mToolbarTitle.setTextColor(animatedColor);
            }
        });

        ValueAnimator statusBarColorAnimation = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            final Window window = getWindow();
            // setStatusBarColor only takes effect while the window draws its system bar
            // backgrounds, hence this flag.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // The status bar uses the darker variant of each color.
            statusBarColorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(),
                    oldColor.getDarkColorCode(),
                    newColor.getDarkColorCode());

            statusBarColorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animator)
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        window.setStatusBarColor((int) animator.getAnimatedValue());
                    }
                }
            });
        }

        AnimatorSet animatorSet = new AnimatorSet();
        // with() makes the text and status bar animators start together with the background one.
        AnimatorSet.Builder builder = animatorSet.play(backgroundColorAnimation).with(textColorAnimation);

        if (statusBarColorAnimation != null)
        {
            builder.with(statusBarColorAnimation);
        }

        // One duration for all children, the platform's short animation time.
        animatorSet.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        animatorSet.start();
    }
}
