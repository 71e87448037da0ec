/*
 * Lets the user pick one of two models before the tutorial. Tapping either container starts
 * TermoTutorialActivity with that model's id, passes along the from-menu flag, and finishes this
 * screen. The header's right button skips straight to TermoMainActivity. initData also rereads two
 * text views and sets them again as parsed HTML.
 */
package fr.sybenex.bewellconnect.mythermo.activities;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dralerio.ui.PageHeader;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mythermo.fragments.ThermoModel;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;

public class TermoModelTutorialActivity extends BaseActivity {

  /**
   * Redirect to main activity
   */
  private void openMainAndFinish() {
    startActivityPlain(TermoMainActivity.class);
    // Finishing means back from the main screen does not return here.
    finish();
  }

  /**
   * Apply html to text view
   */
  private void applyHtmlToText(int textViewResId) {
    TextView textView = viewHolder.getTextView(textViewResId);
    // Reads the layout text as raw markup and replaces it with styled text, so tags inside the
    // string resource render.
    textView.setText(Html.fromHtml(viewHolder.getTextView(textViewResId).getText().toString()));
  }

  /**
   * Open tutorial activity
   */
  private void openTutorial(ThermoModel thermoModel) {
    Intent intent = new Intent(this, TermoTutorialActivity.class);
    intent.putExtra("tutorial_thermo_model", thermoModel.getId());
    // Passes the caller's tutorial_from_menu flag along, so the tutorial screen can decide whether
    // to send its exit event.
    intent.putExtra("tutorial_from_menu", getIntent().getBooleanExtra("tutorial_from_menu", false));
    startActivity(intent);
    finish();
  }

  @Override
  protected void setupListeners() {
    super.setupListeners();
    viewHolder.get(R.id.container_thermo_first).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openTutorial(ThermoModel.FIRST);
      }
    });

    viewHolder.get(R.id.container_thermo_second).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openTutorial(ThermoModel.SECOND);
      }
    });
  }


  @Override
  protected int getLayoutId() {
    return R.layout.mytermo_model_tutorial_activity;
  }

  @Override
  protected void initData() {
    super.initData();

    PageHeader.PageHeaderBuilder builder = PageHeaders.newPageHeader(Module.TERMO, TermoModelTutorialActivity.this, R.string.mythermo_tutorial_title)
        .setTitleTextSize(17)
        .setContainer(R.id.lay_header);

    // No back arrow; the right button, labelled skip below, is the way out without choosing a
    // model.
    builder.hideLeftButton().setRightClickListener(view -> {
      openMainAndFinish();
    });
    builder.setRightButtonTextResourceId(R.string.general_skip);

    /* Clear the plain title, then set it again from HTML. */
    builder.setTitle((String) null);

    // The title resource is parsed as HTML, so any tags in it show as styling.
    builder.setTitle(Html.fromHtml(getResources().getString(R.string.mythermo_tutorial_title)));

    builder.build();

    applyHtmlToText(R.id.txt_model_one);
    applyHtmlToText(R.id.txt_model_second);
  }
}
