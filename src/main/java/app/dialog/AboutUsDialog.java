/*
 * Builds the about dialog: it inflates its layout, shows the installed app's version name read
 * from the PackageManager, sets the about text, and prepares a clickable privacy link in a
 * statement view that is then kept hidden. The right button only closes the dialog, and any other
 * click shows an AlertDialogFragment with a string resource.
 */
package app.dialog;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorrinor.ezetc.R;

public class AboutUsDialog extends BaseDialogFragment implements View.OnClickListener {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_aboutus, container, false);
        TextView version = (TextView) rootView.findViewById(R.id.version);
        TextView text1 = (TextView) rootView.findViewById(R.id.text1);
        TextView statement = (TextView) rootView.findViewById(R.id.statement);
        try {
            // The version name is looked up for this app's own package at run time, so the label
            // follows the installed build; if the package is not found, a fixed label is shown
            // instead.
            String appVersionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            version.setText("版本 " + appVersionName);
        }catch (PackageManager.NameNotFoundException ex){
            version.setText("版本 2.xx");
        }

        text1.setText(R.string.about);
        statement.setVisibility(View.GONE);
        statement.setText(Html.fromHtml("<a href='https://app-vendor.example/privacy-policy'>隱私權政策</a>"));
        // LinkMovementMethod is what lets taps on the anchor built by Html.fromHtml open the link;
        // without it the text would show but not respond.
        statement.setMovementMethod(LinkMovementMethod.getInstance());

        Button right = (Button) rootView.findViewById(R.id.bt_right);
        right.setOnClickListener(this);
        Button left = (Button) rootView.findViewById(R.id.bt_left);
        left.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_right){
            dismiss();
        }else{
            // The alert's Show overload that takes a resource id returns null without showing
            // anything when a dialog with the same tag is already open.
            AlertDialogFragment.Show(getFragmentManager(), R.string.talk_you);
        }
    }
}
