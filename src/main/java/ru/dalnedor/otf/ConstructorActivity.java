/*
 * Hosts the constructor screen: onCreate takes the active constructor id from the launching
 * intent, shows a ConstructorFragment in the container, and refreshes the basket widget. Through
 * its interfaces, other code can read or set the active id, request the constructors list and show
 * or hide the preloader. createTaskGetConstructorsList starts or reuses the single task held in
 * getConstructorsListTask. When ShowResult receives GET_CONSTRUCTORS_LIST from that same task, it
 * stores the list in Repository and asks the current fragment, if it implements IWorkConstructor,
 * to rebuild its interface.
 */
package ru.dalnedor.otf;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import org.json.simple.JSONObject;

import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.HelperApp;
import ru.dalnedor.otf.core.Inteface.IActiveConstructor;
import ru.dalnedor.otf.core.Inteface.IBasket;
import ru.dalnedor.otf.core.Inteface.ICallbackResult;
import ru.dalnedor.otf.core.Inteface.IPreloader;
import ru.dalnedor.otf.core.Inteface.ITaskGettingConstructorsList;
import ru.dalnedor.otf.core.Inteface.IWorkConstructor;
import ru.dalnedor.otf.core.MainApp;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Task.KKTask;
import ru.dalnedor.otf.core.fragment.ConstructorFragment;
import ru.dalnedor.otf.webService.Result.ConstructorItemsResult;

public class ConstructorActivity extends BasketWidgetActivity implements
        IActiveConstructor,
        ITaskGettingConstructorsList,
        ICallbackResult,
        IBasket,
        IPreloader {

    /**
     * Hides LogActivity's field of the same name, and ToLog reads the inherited one; both hold the
     * same text because getClass() returns the runtime class in each.
     */
    public String TAG_TEST = "otf_" + getClass().getSimpleName();

    LinearLayout fragment_container;

    /**
     * Keeps its default 0 when extras exist but lack "id"; only a launch with no extras at all
     * falls back to 1.
     */
    int idActiveConstructor;
    /**
     * The fragment most recently placed by replaceCurrentFragment; ShowResult uses it to push the
     * loaded list into the screen.
     */
    Fragment currentFragment;
    /**
     * Survives between requests so its status can decide whether to start it, ignore the call or
     * build a new task.
     */
    KKTask<ConstructorItemsResult> getConstructorsListTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the first ToLog so that call already passes the isTest check in LogActivity.
        isTest = true;
        ToLog("begin onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_constructor);
        initObjects();

        setTitle("Конструктор");
        updateUIScheme();

        // Example: "id"=5 gives 5, extras without "id" leave 0, and no extras give 1.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("id")) {
                setActiveConstructor(extras.getInt("id"));
            }
        } else {
            setActiveConstructor(1);
        }

        // The fixed tag "constructor1" lets a fragment the manager already holds, for example
        // after recreation, be reused instead of creating a second one.
        replaceCurrentFragment(getSupportFragmentManager(), ConstructorFragment.class, "constructor1", false);
        updateInfoWidgetBasket();
    }



    @Override
    public void initObjects() {
        ToLog("begin initObjects overrided");
        super.initObjects();

        // Fails fast if the layout lacks the container, instead of failing later inside a fragment
        // transaction.
        fragment_container = (LinearLayout) findViewById(R.id.fragment_container);

        if (fragment_container == null){
            throw new NullPointerException("fragment_container is null");
        }
    }

    /**
     * Looks the fragment up by tag and otherwise creates it by reflection, so cls needs an
     * accessible no-argument constructor. If reflection fails, the exception is only printed and
     * neither currentFragment nor the screen changes. commit() schedules the replace rather than
     * running it at once, and it throws if called after the activity's state has been saved.
     */
    private <T extends Fragment> void replaceCurrentFragment(FragmentManager fragmentManager, Class<T> cls, String fragmentTag, boolean needSejectConstructInterface) {
        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);

            if (fragment == null) {
                ToLog("Создаем новый фрагмент "+cls.getSimpleName());
                fragment = cls.newInstance();
            } else {
                ToLog("В менеджере фрагмента нашлась сохраненная версия "+cls.getSimpleName());
            }
            if (currentFragment!=null){
                currentFragment.onSaveInstanceState(new Bundle());
            }
            // Updated before commit so ShowResult can reach the new fragment even before the
            // transaction has run.
            currentFragment = fragment;
            fragmentTransaction.replace(R.id.fragment_container, currentFragment, fragmentTag);
            fragmentTransaction.commit();

        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /////////////////////////////////////////////
    //////////CONTRUCTOR//////////////////////
    /////////////////////////////////////////////
    @Override
    public void setActiveConstructor(int id) {
        idActiveConstructor = id;
    }

    @Override
    public int getActiveConstructor() {
        return idActiveConstructor;
    }
    /////////////////////////////////////////////

    /////////////////////////////////////////////
    //////////GET CONTRUCTOR LIST//////////////////////
    /////////////////////////////////////////////
    @Override
    public void createTaskGetConstructorsList() {
        // The same empty params object goes to every execute call.
        ToLog("begin createTaskGetConstructorsList");
        JSONObject params = new JSONObject();
        if (getConstructorsListTask == null) {
            // Passes null as the previous task because none exists yet.
            getConstructorsListTask = taskManager.getTaskGetConstructorsList(this, null);
            getConstructorsListTask.execute(params);
        } else {
            AsyncTask.Status status = getConstructorsListTask.getStatus();
            // Compares the enum constant names as strings: PENDING runs the existing task, and
            // RUNNING ignores the request so the same list is not loaded twice at once.
            switch (status.toString()) {
                case "PENDING":
                    ToLog("Задача еще не выполнялась.");
                    getConstructorsListTask.execute(params);
                    break;
                case "RUNNING":
                    ToLog("Данные уже загружаются...");
                    break;
                case "FINISHED":
                    ToLog("Создана новая задача и запущена.");
                    // An AsyncTask can execute only once, so a finished task is replaced by a new
                    // one from taskManager, which also receives the old task.
                    getConstructorsListTask = taskManager.getTaskGetConstructorsList(this, this.getConstructorsListTask);
                    getConstructorsListTask.execute(params);
                    break;
                default:
                    ToLog("Неизвестный статус задачи: " + status.toString());
                    break;
            }

        }

    }
    @Override
    public void ShowResult(MainApp.TASK_CODE task_code) {
        // The base handling runs first for every task code; only the constructors list is handled
        // below.
        super.ShowResult(task_code);
        if (task_code == MainApp.TASK_CODE.GET_CONSTRUCTORS_LIST) {
            // When HelperApp.checkOnSuccess reports failure, returns before the Repository or the
            // fragment are touched.
            if (!HelperApp.checkOnSuccess(this, getConstructorsListTask)) {
                return;
            }
            Repository.setConstructorsList(getConstructorsListTask.Result.ConstructorsList);
            if (currentFragment!=null && currentFragment instanceof IWorkConstructor) {
                ((IWorkConstructor) currentFragment).buildVisibleConstructorInterface();
            }
        }
    }


    /////////////////////////////////////////////
    //////////IPreloader//////////////////////
    /////////////////////////////////////////////
    @Override
    public void setVisiblePreload(boolean isVisible) {
        ToLog("begin setVisiblePreload: "+isVisible);
        // Looked up on each call and declared final so the animation listeners can capture it.
        final LinearLayout ll_preloader = (LinearLayout) findViewById(R.id.ll_preloader);
        if (ll_preloader != null) {
            ProgressBar progressBar = (ProgressBar) ll_preloader.findViewById(R.id.progress_bar_1);
            if (progressBar != null) {
                // Tints the spinner with the current primary colour on every call, showing or
                // hiding.
                progressBar.getIndeterminateDrawable().setColorFilter(ColorManager.getColorPrimary(), PorterDuff.Mode.SRC_ATOP);
            }

            if (isVisible) {
                // Fades in over 150 ms, visible from its start, and out over 350 ms. Visibility is
                // set on both end and cancel, so the final state still applies when a later call
                // interrupts this fade.
                ll_preloader.setVisibility(View.VISIBLE);
                ll_preloader.animate().alpha(1f).setDuration(150).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        ll_preloader.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        ll_preloader.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }

                }).start();
            } else {
                // The overlay stays visible while it fades and becomes GONE only on end or cancel,
                // so it keeps blocking touches until it is gone.
                ll_preloader.animate().alpha(0f).setDuration(350).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        ll_preloader.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        ll_preloader.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }

                }).start();
            }
            // Returning true consumes every touch on the overlay, so views behind it don't react
            // while it is shown.
            ll_preloader.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes the basket after any returning activity, whatever the request or result code.
        super.onActivityResult(requestCode, resultCode, data);
        ToLog("активность получила результат: requestCode: " + requestCode + "; resultCode: " + resultCode);
        updateInfoBasket();
    }

    @Override
    protected void onDestroy() {
        ToLog("begin onDestroy");
        super.onDestroy();
    }
}
