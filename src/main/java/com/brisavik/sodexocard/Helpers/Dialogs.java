/*
 * Builds and shows the app's modal dialogs: PIN intro and CVV steps, phone change, server-pushed
 * notifications, a feedback flow, promotion details and card hiding. Each static method inflates
 * its own layout into a Dialog with the NewDialog style and an empty title, wires its buttons,
 * then shows the dialog at once. Buttons that carry a decision pass the dialog, plus any input or
 * loading views, to a listener supplied by the caller. Those buttons do not close the dialog, so
 * the listener has to. Plain close buttons dismiss directly. The two feedback steps share one
 * static rating field, which showRatingDialog resets and its face buttons set.
 */
package com.brisavik.sodexocard.Helpers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.brisavik.sodexocard.Models.Promotion;
import com.brisavik.sodexocard.Models.WebServices.Responses.PullNotificationsResponse;
import com.brisavik.sodexocard.R;

public class Dialogs {
	/**
	 * Tells DialogsListener.onButtonClick which button fired. The intro, PIN-intro and success
	 * dialogs pass NEW_CARD_INTRO, INTRO_SETTINGS, CHANGE_PHONE or SUCCESS.
	 */
	public enum DialogType {
		NEW_USER_INTRO,
		NEW_CARD_INTRO,
		INTRO_SETTINGS,
		CHANGE_PHONE,
		REQUEST,
		SUCCESS
	}

	/**
	 * Callbacks for the PIN and phone dialogs. None of those dialogs dismiss themselves on these
	 * clicks, so the implementation must dismiss the passed dialog when it is done. onSendRequest
	 * also gets the input field and the loading switcher, so it can read the entered text and show
	 * progress while it works.
	 */
	public interface DialogsListener {
		void onButtonClick(Dialog dialog, DialogType type);

		void onSendRequest(Dialog dialog, EditText editText, ViewSwitcher loading);
	}

	/**
	 * onContinue is called from the rating dialog for any rating other than 3. onSendRatingRequest
	 * carries a rating and a message, which is empty for rating 3. It also gets the error text
	 * view and the loading switcher for the implementation to update.
	 */
	public interface RatingDialogsListener {
		void onContinue(Dialog dialog, int rating);

		void onSendRatingRequest(Dialog dialog, int rating, String message, TextView error, ViewSwitcher loading);
	}

	public interface PromotionDialogsListener {
		void onSendLikeRequest(String promotionId);
	}

	/**
	 * Receives the hide-card dialog, still open, and its loading switcher when the user confirms.
	 */
	public interface HideDialogListener {
		void onSendHideRequest(Dialog dialog, ViewSwitcher loading);
	}

	/**
	 * Face chosen in the open rating dialog: 3 is happy, 2 is meh, 1 is sad and 0 is none. The
	 * field is static, so it is shared across calls, and it is reset each time showRatingDialog
	 * opens.
	 */
	private static int rating;

	//new cards intro
	public static void getNewCardsPINIntroDialog(Context context, final DialogsListener listener){
		final Dialog dialog = new Dialog(context, R.style.NewDialog);
		dialog.setContentView(R.layout.dialog_cards_pin_intro);
		dialog.setTitle("");
		Button dialogButton = (Button) dialog.findViewById(R.id.btn_settings);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is passed along still open; the listener decides when to close it.
				listener.onButtonClick(dialog, DialogType.NEW_CARD_INTRO);
			}
		});

		dialog.show();
	}

	//PIN intro
	public static void getPINIntroDialog(Context context, String phone, final DialogsListener listener){
		final Dialog dialog = new Dialog(context, R.style.NewDialog);
		dialog.setContentView(R.layout.dialog_get_pin_intro);
		dialog.setTitle("");
		Button getPinButton = (Button) dialog.findViewById(R.id.btn_get_pin);
		Button changePhoneButton = (Button) dialog.findViewById(R.id.btn_change_phone);

		TextView savedPhone = (TextView) dialog.findViewById(R.id.saved_phone);
		savedPhone.setText(phone);

		getPinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons report through the same listener method and are told apart only by
				// DialogType.
				listener.onButtonClick(dialog, DialogType.INTRO_SETTINGS);
			}
		});
		changePhoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onButtonClick(dialog, DialogType.CHANGE_PHONE);
			}
		});
		dialog.show();
	}

	//CVV request dialog
	public static void getPINPasswordDialog(Context context, String proxy, final DialogsListener listener){
		final Dialog dialog = new Dialog(context, R.style.NewDialog);
		dialog.setContentView(R.layout.dialog_get_pin_password);
		dialog.setTitle("");
		Button pinPassButton = (Button) dialog.findViewById(R.id.btn_pin_pass);
		// The CVV field and loading switcher are handed to the listener rather than read here, so
		// validation and the request are done by the caller.
		final EditText cvvEditText = (EditText) dialog.findViewById(R.id.edit_cvv);
		final ViewSwitcher loading = (ViewSwitcher) dialog.findViewById(R.id.loading_switcher);

		TextView textProxy = (TextView) dialog.findViewById(R.id.saved_proxy);
		textProxy.setText(proxy);

		pinPassButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onSendRequest(dialog, cvvEditText, loading);
			}
		});
		dialog.show();
	}

	//PIN success
	public static void getPINSuccess(Context context, final DialogsListener listener){
		final Dialog dialog = new Dialog(context, R.style.NewDialog);
		dialog.setContentView(R.layout.dialog_get_pin_success);
		dialog.setTitle("");
		Button okButton = (Button) dialog.findViewById(R.id.btn_pin_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onButtonClick(dialog, DialogType.SUCCESS);
			}
		});
		dialog.show();
	}

	//Change phone dialog
	public static void changePhoneDialog(Context context, final DialogsListener listener){
		final Dialog dialog = new Dialog(context, R.style.NewDialog);
		dialog.setContentView(R.layout.dialog_change_phone);
		dialog.setTitle("");
		Button continueButton = (Button) dialog.findViewById(R.id.btn_continue);
		final EditText phoneEditText = (EditText) dialog.findViewById(R.id.edit_phone);
		final ViewSwitcher loading = (ViewSwitcher) dialog.findViewById(R.id.loading_switcher);
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onSendRequest(dialog, phoneEditText, loading);
			}
		});
		dialog.show();
	}

	/**
	 * Shows a notification from a server response. dismissable decides whether the user can leave.
	 * "0" hides the continue button and blocks cancelling with back press. Any other value shows
	 * the button and allows cancelling. A touch outside never closes it.
	 */
	public static void showPullNotification(final Context context, final PullNotificationsResponse notification){
		final Dialog dialog = new Dialog(context, R.style.NewDialog);
		dialog.setContentView(R.layout.dialog_pull_notification);
		dialog.setTitle("");
		dialog.setCanceledOnTouchOutside(false);
		Button continueButton = (Button) dialog.findViewById(R.id.btn_continue);
		Button urlButton = (Button) dialog.findViewById(R.id.btn_url);
		TextView textTitle = (TextView) dialog.findViewById(R.id.title);
		TextView textMessage = (TextView) dialog.findViewById(R.id.message);

		if(notification.dismissable.equals("0")) {
			continueButton.setVisibility(View.GONE);
			dialog.setCancelable(false);
		} else {
			continueButton.setVisibility(View.VISIBLE);
			dialog.setCancelable(true);
		}

		textTitle.setText(notification.title);
		textMessage.setText(notification.getMessage());


		if(notification.action.isEmpty() || notification.url.isEmpty() || !URLUtil.isValidUrl(notification.url)){
			urlButton.setVisibility(View.GONE);
		} else {
			urlButton.setVisibility(View.VISIBLE);
			urlButton.setText(notification.action);
		}

		// Opens the URL in whatever app handles ACTION_VIEW. The dialog then closes only when
		// dismissable is exactly "1". With "0" it stays on screen, and a value such as "2" shows
		// the continue button but keeps the dialog open after the link.
		urlButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(notification.url));
				context.startActivity(intent);
				if(notification.dismissable.equals("1")) dialog.dismiss();

			}
		});

		continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

		dialog.show();
	}


	//feedback rating dialog
	public static void showRatingDialog(final Context context, final RatingDialogsListener listener){
		final Dialog dialog = new Dialog(context, R.style.NewDialog);
		dialog.setContentView(R.layout.dialog_feedback_experience);
		dialog.setTitle("");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		ImageView cancelButton = (ImageView) dialog.findViewById(R.id.cancel_btn);
		final ImageView happyGray = (ImageView) dialog.findViewById(R.id.happy_gray);
		final ImageView happyGreen = (ImageView) dialog.findViewById(R.id.happy_green);

		final ImageView mehGray = (ImageView) dialog.findViewById(R.id.meh_gray);
		final ImageView mehGreen = (ImageView) dialog.findViewById(R.id.meh_green);

		final ImageView sadGray = (ImageView) dialog.findViewById(R.id.sad_gray);
		final ImageView sadGreen = (ImageView) dialog.findViewById(R.id.sad_green);
		final ViewSwitcher happy = (ViewSwitcher) dialog.findViewById(R.id.happy_switcher);
		final ViewSwitcher meh = (ViewSwitcher) dialog.findViewById(R.id.meh_switcher);
		final ViewSwitcher sad = (ViewSwitcher) dialog.findViewById(R.id.sad_switcher);
		final ViewSwitcher loading = (ViewSwitcher) dialog.findViewById(R.id.loading_switcher);
		final Button continueBtn = (Button) dialog.findViewById(R.id.btn_continue);
		final TextView errorTv = (TextView) dialog.findViewById(R.id.feedback_error);

		continueBtn.setEnabled(false);

		// Starts with nothing chosen. The static rating is reset so that a value from an earlier
		// dialog cannot carry over.
		rating = 0;

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing without rating stores 1 through saveOpenAfter and records the feedback
				// time before dismissing. The cancel button in showMessageDialog does the same.
				SharedPreferencesHelper.saveOpenAfter(context, 1);
				SharedPreferencesHelper.saveFeedbackTime(context);
				dialog.dismiss();
			}
		});
		happy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Child 0 of each switcher is taken to be the gray image. Selecting a gray face
				// turns it green, forces the other two back to child 0 and sets rating. Tapping a
				// green face again turns it gray and disables continue. Rating keeps its old
				// value, but it cannot be sent while continue is disabled.
				if(happy.getCurrentView() == happyGray){
					happy.showNext();
					meh.setDisplayedChild(0);
					sad.setDisplayedChild(0);
					rating = 3;
					continueBtn.setEnabled(true);
				} else {
					happy.showPrevious();
					continueBtn.setEnabled(false);
				}
			}
		});
		meh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(meh.getCurrentView() == mehGray){
					meh.showNext();
					happy.setDisplayedChild(0);
					sad.setDisplayedChild(0);
					rating = 2;
					continueBtn.setEnabled(true);
				} else {
					meh.showPrevious();
					continueBtn.setEnabled(false);
				}
			}
		});
		sad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(sad.getCurrentView() == sadGray){
					sad.showNext();
					meh.setDisplayedChild(0);
					happy.setDisplayedChild(0);
					rating = 1;
					continueBtn.setEnabled(true);
				} else {
					sad.showPrevious();
					continueBtn.setEnabled(false);
				}
			}
		});

		continueBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A happy rating (3) goes straight to the request with an empty message, while meh
				// (2) or sad (1) goes to onContinue. Rating is never 0 here, because continue is
				// enabled only after a face is selected.
				if(rating == 3){
					listener.onSendRatingRequest(dialog, rating, "", errorTv, loading);
				} else listener.onContinue(dialog, rating);
			}
		});
		dialog.show();
	}

	//feedback message dialog
	public static void showMessageDialog(final Context context, final int rating, final RatingDialogsListener listener){
		final Dialog dialog = new Dialog(context, R.style.NewDialog);
		dialog.setContentView(R.layout.dialog_feedback_message);
		dialog.setTitle("");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		ImageView cancelButton = (ImageView) dialog.findViewById(R.id.cancel_btn);
		final ViewSwitcher loading = (ViewSwitcher) dialog.findViewById(R.id.loading_switcher);
		Button continueButton = (Button) dialog.findViewById(R.id.btn_continue);
		final EditText editText = (EditText) dialog.findViewById(R.id.edit_message);
		TextView desc = (TextView) dialog.findViewById(R.id.feedback_message_desc);
		final TextView errorTv = (TextView) dialog.findViewById(R.id.feedback_error);

		if(rating == 2) desc.setText(R.string.feedback_message_desc_meh);
		else desc.setText(R.string.feedback_message_desc_sad);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferencesHelper.saveOpenAfter(context, 1);
				SharedPreferencesHelper.saveFeedbackTime(context);
				dialog.dismiss();
			}
		});
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is sent as typed, even if empty, with no check here. The error view and
				// loading switcher go to the listener so it can show the result.
				String message = editText.getText().toString();
				listener.onSendRatingRequest(dialog, rating, message, errorTv, loading);
			}
		});
		dialog.show();
	}

	//feedback confirm dialog
	public static void showConfirmDialog(final Context context, final boolean isStoreDialog){
		final Dialog dialog = new Dialog(context, R.style.NewDialog);
		dialog.setContentView(R.layout.dialog_feedback_confirm);
		dialog.setTitle("");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		ImageView cancelButton = (ImageView) dialog.findViewById(R.id.cancel_btn);
		TextView textView = (TextView) dialog.findViewById(R.id.feedback_message);
		Button continueButton = (Button) dialog.findViewById(R.id.btn_ok);

		if(isStoreDialog) textView.setText(R.string.feedback_rate_us);
		else textView.setText(R.string.feedback_confirmation);


		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isStoreDialog) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.brisavik.sodexocard"));
					context.startActivity(intent);
					dialog.dismiss();
				} else {
					dialog.dismiss();
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}


	//promotion details dialog
	public static void showPromotionDialog(Context context, final Promotion promotion, final PromotionDialogsListener listener){
		final Dialog dialog = new Dialog(context, R.style.NewDialog);
		dialog.setContentView(R.layout.dialog_promotion_details);
		dialog.setTitle("");
		ImageView logo = (ImageView) dialog.findViewById(R.id.promotion_logo);
		TextView discount = (TextView) dialog.findViewById(R.id.promotion_discount_title);
		TextView expDate = (TextView) dialog.findViewById(R.id.promotion_exp_date);
		TextView description = (TextView) dialog.findViewById(R.id.promotion_description);
		TextView link = (TextView) dialog.findViewById(R.id.promotion_link);
		Button button = (Button) dialog.findViewById(R.id.btn_like);
		ImageView cancelButton = (ImageView) dialog.findViewById(R.id.cancel_btn);

		ImageHelper.loadImageCenter(context, logo, promotion.logo);
		discount.setText(promotion.discount);

		// A null or empty link hides the link view; otherwise the raw link text is shown.
		if(promotion.link == null || promotion.link.isEmpty())
			link.setVisibility(View.GONE);
		else link.setText(promotion.link);

		// The end date is put into the promotion_valid_until format string and the result is
		// parsed as HTML. The description is parsed as HTML too, so markup in either is rendered
		// rather than shown literally.
		expDate.setText(Html.fromHtml(context.getString(R.string.promotion_valid_until, promotion.end_date)));
		description.setText(Html.fromHtml(promotion.description));

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onSendLikeRequest(promotion.id);
				dialog.dismiss();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	//hide card dialog
	public static void hideCardDialog(Context context, final HideDialogListener listener){
		final Dialog dialog = new Dialog(context, R.style.NewDialog);
		dialog.setContentView(R.layout.dialog_hide_card);
		dialog.setTitle("");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
		final ViewSwitcher loading = (ViewSwitcher) dialog.findViewById(R.id.loading_switcher);
		Button continueButton = (Button) dialog.findViewById(R.id.btn_continue);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onSendHideRequest(dialog, loading);
			}
		});
		dialog.show();
	}
}
