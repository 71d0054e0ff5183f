/*
 * Builds and immediately shows a modal dialog with the given title, the app icon and an HTML body
 * in white text whose links respond to taps, closed by a single OK button.
 */
package prireto.sony.ericsson.xperia.play;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

public class Alerts {

	public static void showAlert(String title, String body, Context ctx) {
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title);

		builder.setIcon(R.drawable.icon);
		
		final TextView bodyTextView = new TextView(ctx);
        bodyTextView.setCompoundDrawablePadding(50);
        bodyTextView.setPadding(10,0,10,0);
        bodyTextView.setTextColor(ctx.getResources().getColor(R.color.white));
        
        final SpannableString ss = new SpannableString(body);
        
        Linkify.addLinks(ss, Linkify.WEB_URLS);
		
        // Html.fromHtml turns markup such as anchor tags into spans, and LinkMovementMethod makes
        // those link spans react to taps instead of staying inert text.
        bodyTextView.setText(Html.fromHtml(body));
        bodyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        builder.setView(bodyTextView);
        
		// The listener does nothing; pressing an AlertDialog button dismisses the dialog on its
		// own.
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				//do nothing
			}
		});

		final AlertDialog ad = builder.create();
		ad.show();
	}

}
