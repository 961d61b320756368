package base;

/**
 * A screen whose content is built by its presenter.
 */
public abstract class BaseActivity extends app.support.BaseActivity {

    /** Creates the presenter, which builds the screen. */
    protected abstract void createPresenter();

    @Override
    protected void initContent() {
        createPresenter();
    }
}
