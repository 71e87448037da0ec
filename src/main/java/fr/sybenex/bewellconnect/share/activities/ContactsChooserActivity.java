/*
 * Lets the user pick share recipients: contacts from a list passed in the launching intent, plus
 * typed email addresses, up to one per child view of the email container. It returns both as an
 * activity result. showActivity packs the contacts, preselected IDs, emails and a Module into the
 * intent, and initData reads them back, builds the header with a done button and fills the contact
 * list and email slots. Every add or remove edits the emails field, and refreshEmailViews then
 * redraws the fixed slots from it. The done listener returns the adapter's selected IDs and the
 * emails with RESULT_OK. The activity is on the event bus from initData until onDestroy.
 */
package fr.sybenex.bewellconnect.share.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;

import com.dralerio.utils.IntentUtil;
import com.dralerio.utils.Utils;
import com.dralerio.view.FTextView;
import com.dralerio.view.PageHeaderLayout;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.util2.ClickThrottle;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.events.contacts.ContactsChooserEvent;
import fr.sybenex.bewellconnect.profile.data.holders.Contact;
import fr.sybenex.bewellconnect.share.adapters.ContactSelectAdapter;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ContactsChooserActivity extends BaseActivity {

    public static final int REQ_CODE = 12;
    /**
     * These keys name the extras both in the launching intent and in the result intent, so
     * ShareActivity reads its result with the same constants.
     */
    public static final String KEY_SELECTED_IDS = "KEY_SELECTED_IDS";
    public static final String KEY_CONTACTS = "KEY_CONTACTS";
    public static final String KEY_EMAILS = "KEY_EMAILS";
    public static final String COLOR = "color";
    private RecyclerView recyclerView;
    private ContactSelectAdapter contactsAdapter;
    /**
     * Contains the selected contact IDs.
     */
    private List<String> selectedIds;
    /**
     * Contains the selected emails.
     */
    private List<String> emails;
    /**
     * List of all contacts.
     */
    private List<Contact> contacts;
    private Module module;
    private View.OnClickListener doneClickListener;
    private ImageView addEmailIcon;
    private EditText emailEditText;
    private ViewGroup emailsContainer;
    /**
     * Holds the number of email slot views, read once in setupListeners. It caps how many emails
     * are shown, and the input row hides once the last slot holds an email.
     */
    private int emailSlotCount;
    /**
     * The divider is taken from the header in initData. It is hidden when the screen opens with no
     * email and no selected ID, and shown again when an email is added or a contact selection
     * exists.
     */
    private View divider;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share_contacts_chooser;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();
        recyclerView = viewHolder.getRecyclerView(R.id.rv_profiles);
        addEmailIcon = viewHolder.getImageView(R.id.ic_add_email);
        emailEditText = viewHolder.getEditText(R.id.edt_add_email);
        emailsContainer = viewHolder.getViewGroup(R.id.ll_share_contacts_emails);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        // This listener is only stored here; the header built in initData attaches it, so it has
        // to exist before initData runs.
        doneClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                // Casting to raw ArrayList selects the Serializable putExtra overload. emails is
                // always an ArrayList here, because initData either reads it from the intent or
                // creates one.
                data.putExtra(KEY_SELECTED_IDS, (ArrayList) contactsAdapter.getSelectedIds());
                data.putExtra(KEY_EMAILS, (ArrayList) emails);
                setResult(Activity.RESULT_OK, data);
                finish();
                Utils.hideKeyboard(ContactsChooserActivity.this);
            }
        };

        addEmailIcon.setOnClickListener(new View.OnClickListener() {
            // Each listener owns its own throttle, so rapid double taps on the add icon are
            // dropped.
            private ClickThrottle clickThrottle = new ClickThrottle();

            @Override
            public void onClick(View view) {
                if (!clickThrottle.tryAcquire()) {
                    return;
                }
                // The first tap only reveals the input row. Once the row is visible, each later
                // tap submits the typed email.
                boolean isVisible = viewHolder.getViewGroup(R.id.ll_add_email_container).getVisibility() == View.VISIBLE;
                if (!isVisible) {
                    viewHolder.getViewGroup(R.id.ll_add_email_container).setVisibility(View.VISIBLE);
                } else {
                    addEmailFromInput();
                }
            }
        });

        // All email slots share this listener. A touch near the right-hand drawable deletes the
        // email whose list index is stored in the slot's tag.
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // getCompoundDrawables returns left, top, right, bottom, so index 2 is the right
                // drawable.
                final int DRAWABLE_RIGHT = 2;
                FTextView item = (FTextView) view;
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && item.getCompoundDrawables()[DRAWABLE_RIGHT] != null) {
                    // This compares the screen-absolute rawX, widened by 100 pixels, with the
                    // view's right edge minus the drawable width. For example, with a right edge
                    // of 600 and a drawable 40 wide, any rawX of 460 or more counts as a hit.
                    if (motionEvent.getRawX() + 100 >= (item.getRight() - item.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        // a tap on the right-hand drawable removes this email
                        final int index = (int) item.getTag();
                        // index is a primitive int, so this calls remove(int) and removes by
                        // position rather than by value.
                        emails.remove(index);
                        refreshEmailViews(emails);
                        // Returning true consumes the touch, so it does not also reach the view's
                        // normal click handling.
                        return true;
                    }
                }
                return false;
            }
        };

        // Every slot view present in the layout is counted here. refreshEmailViews in initData
        // depends on this value being set first.
        emailSlotCount = emailsContainer.getChildCount();
        for (int i = 0; i < emailSlotCount; i++) {
            emailsContainer.getChildAt(i).setOnTouchListener(touchListener);
        }

        // The keyboard's Done action submits the email just like tapping the visible add icon.
        emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean handled = false;
                if (i == EditorInfo.IME_ACTION_DONE) {
                    addEmailFromInput();
                    handled = true;
                }
                return handled;
            }
        });

    }

    @Override
    protected void initData() {
        super.initData();
        // Registration lets onContactsChooserEvent receive bus events; onDestroy undoes it.
        BusProvider.getBus().register(this);
        // A missing module falls back to PROFILE. module.color is read by applyModuleColor and by
        // every refreshEmailViews call.
        module = IntentUtil.getData(getIntent(), Module.class);
        if (module == null) {
            module = Module.PROFILE;
        }

        applyModuleColor(module);

        PageHeaders.newPageHeaderWithCurrentProfile(module, this)
                .setTitle(R.string.share_select_contacts)
                .addExtraButton(R.drawable.ic_done_white, doneClickListener)
                .build();

        contacts = (List<Contact>) getIntent().getSerializableExtra(KEY_CONTACTS);
        selectedIds = (List<String>) getIntent().getSerializableExtra(KEY_SELECTED_IDS);
        // An absent emails extra becomes an empty list, so the later add, remove and isEmpty calls
        // have a list to work on.
        emails = (List<String>) getIntent().getSerializableExtra(KEY_EMAILS);
        if (emails == null) {
            emails = new ArrayList<>();
        }
        refreshEmailViews(emails);
        setupContactsList();

        // The divider is the header layout's second-to-last child, so this lookup must run after
        // PageHeaders has built the header.
        divider = ((PageHeaderLayout) findViewById(R.id.lay_header)).getChildAt(((PageHeaderLayout) findViewById(R.id.lay_header)).getChildCount() - 2);
        if (emails.isEmpty() && selectedIds.isEmpty()) {
            divider.setVisibility(View.GONE);
        }

        viewHolder.get(R.id.nsv_parrent_scroll, NestedScrollView.class).smoothScrollTo(0, 0);
    }

    private void setupContactsList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        // The adapter is seeded with the preselected IDs and afterwards owns the selection that
        // the done listener reads back.
        contactsAdapter = new ContactSelectAdapter(BWCApp.getAppContext(), contacts, module);
        contactsAdapter.setSelectedIds(selectedIds);
        recyclerView.setAdapter(contactsAdapter);
    }

    /**
     * An invalid address only sets an error and leaves the list unchanged. A valid one goes to
     * index 0, so the newest email fills the first slot; for example, adding b to [a] gives [b,
     * a], with b tagged 0 and a tagged 1. The keyboard is hidden when the list reaches the slot
     * count, because refreshEmailViews then hides the input.
     */
    private void addEmailFromInput() {
        String email = emailEditText.getText().toString();
        if (!AppUtils.isValidEmail(email)) {
            emailEditText.setError(getString(R.string.share_invalid_email));
            return;
        }

        emailEditText.setError(null);
        emailEditText.setText("");
        emails.add(0, email);
        refreshEmailViews(emails);
        if (emails.size() == emailSlotCount) {
            Utils.hideKeyboard(emailEditText);
        }
        divider.setVisibility(View.VISIBLE);
    }

    private void applyModuleColor(Module module) {
        final int color = ContextCompat.getColor(this, module.color);
        viewHolder.getTextView(R.id.txt_add_email).setTextColor(color);
        viewHolder.getImageView(R.id.ic_add_email).setColorFilter(color);
    }

    /**
     * Every slot is first hidden and the input row restored; then slot i shows emails.get(i) for
     * each index the list covers. With 3 slots and 2 emails, slots 0 and 1 show and the input
     * stays. With 3 emails, all slots show, and the input and its underline hide while the icon
     * turns grey.
     */
    private void refreshEmailViews(List<String> emails) {
        // Preloaded emails reveal the input container, so they are visible without first tapping
        // the add icon.
        if (!emails.isEmpty()) {
            viewHolder.getViewGroup(R.id.ll_add_email_container).setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < emailSlotCount; i++) {
            emailsContainer.getChildAt(i).setVisibility(View.GONE);
        }
        emailEditText.setVisibility(View.VISIBLE);
        viewHolder.get(R.id.v_line_add_email).setVisibility(View.VISIBLE);
        int color = ContextCompat.getColor(this, module.color);
        addEmailIcon.setColorFilter(color);
        // With an empty list the method stops after the reset, leaving every slot hidden.
        if (emails.isEmpty()) {
            return;
        }

        for (int i = 0; i < emailSlotCount; i++) {
            String email = null;
            if (emails.size() > i) {
                email = emails.get(i);
            }
            TextView childAt = (TextView) emailsContainer.getChildAt(i);
            if (email != null) {
                childAt.setVisibility(View.VISIBLE);
                childAt.setText(email);
                childAt.setTag(i);
            }
            if (i == (emailSlotCount - 1) && email != null) {
                emailEditText.setVisibility(View.GONE);
                viewHolder.get(R.id.v_line_add_email).setVisibility(View.GONE);
                addEmailIcon.setColorFilter(ContextCompat.getColor(this, R.color.grey_eeeeee));
            }
        }
    }

    /**
     * The casts require callers to pass ArrayLists. The module travels through IntentUtil and is
     * read back by initData with IntentUtil.getData. The result reaches the caller's
     * onActivityResult under requestCode.
     */
    public static void showActivity(int requestCode, Activity activity, Module module,
                                    List<Contact> contacts, List<String> selectedContactIds, List<String> emails) {
        Intent intent = new Intent(activity, ContactsChooserActivity.class);
        intent.putExtra(KEY_SELECTED_IDS, (ArrayList<String>) selectedContactIds);
        intent.putExtra(KEY_CONTACTS, (ArrayList<Contact>) contacts);
        intent.putExtra(KEY_EMAILS, (ArrayList<String>) emails);
        IntentUtil.addData(intent, module);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * This handler can only show the divider, when the adapter has a selection; it never hides it.
     */
    @Subscribe
    public void onContactsChooserEvent(ContactsChooserEvent event) {
        if (!contactsAdapter.getSelectedIds().isEmpty()) {
            divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getBus().unregister(this);
    }
}
