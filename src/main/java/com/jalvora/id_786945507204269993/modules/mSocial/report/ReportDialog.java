package com.jalvora.id_786945507204269993.modules.mSocial.report;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.jalvora.id_786945507204269993.R;

/**
 * This class is a custom UI Fragment which allows the user to enter a report reason.
 * After the user submitted the report, the target fragment is notified with the report.
 */
public class ReportDialog extends DialogFragment {

    /**
     * The Tag for this element.
     */
    public final static String TAG = ReportDialog.class.getSimpleName();
    /**
     * The EditText where the user can enter a report reason.
     */
    private EditText edTxtReason;
    /**
     * The Button for canceling the report.
     */
    private Button btnCancel;
    /**
     * The Button for submitting the report.
     */
    private Button btnReport;
    /**
     * The data frame needed from the server to submit a report.
     */
    private Report report;

    /**
     * This new method of this fragment will store data in the bundle.
     *
     * @param comment_id the comment_id needed for the data frame
     * @return a new instance of this dialog fragment
     */
    public static ReportDialog newInstance(String comment_id) {
        // The report travels in the arguments bundle under "report". onCreate, onCreateView and
        // onSaveInstanceState all use this same key.
        final ReportDialog fragment = new ReportDialog();
        final Bundle args = new Bundle();
        final Report report = new Report(comment_id);
        args.putParcelable("report", report);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * This method will cancel the report and notify the target fragment.
     */
    public void cancelReport() {
        dismiss();
        // The target fragment must be set and must implement IReportDialog. If it is missing, the
        // call below throws NullPointerException. If it does not implement the interface, the cast
        // throws ClassCastException.
        final IReportDialog callback = (IReportDialog) getTargetFragment();
        callback.onCancelReport();
    }

    /**
     * Initializes the class and retrieves the bundle.
     *
     * @param savedInstanceState bundle with the data
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments, so the report is restored as it stood
        // when the state was saved.
        if (savedInstanceState != null) {
            report = savedInstanceState.getParcelable("report");
        } else {
            report = getArguments().getParcelable("report");
        }
    }

    /**
     * Creates the dialog with the default implementation.
     *
     * @param savedInstanceState bundle with the data
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * This method create the Dialog View.
     *
     * @param inflater           : the LayoutInflater
     * @param container          : The container View
     * @param savedInstanceState : The Bundle with the data we need for the view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Repeats the lookup from onCreate, so both methods end up holding the report from the
        // same bundle.
        if (savedInstanceState != null) {
            report = savedInstanceState.getParcelable("report");
        } else {
            report = getArguments().getParcelable("report");
        }
        final View view = inflater.inflate(R.layout.msocial_report, container, false);
        edTxtReason = view.findViewById(R.id.social_report_editTxtReport);
        btnCancel = view.findViewById(R.id.social_report_btnCancel);
        btnReport = view.findViewById(R.id.social_report_btnReport);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelReport();

            }
        });

        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prepareReport();
            }
        });
        return view;
    }

    /**
     * Here we store the necessary bundles to display the dialog with all the data.
     *
     * @param outState bundle with the data
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the key that onCreate and onCreateView read back after recreation.
        outState.putParcelable("report", report);
        super.onSaveInstanceState(outState);
    }

    /**
     * The method stores the entered reason in the report and passes it to the target fragment.
     */
    public void prepareReport() {
        // The target fragment is fetched before dismiss. It must implement IReportDialog, as in
        // cancelReport.
        final IReportDialog callback = (IReportDialog) getTargetFragment();
        // The reason is taken exactly as typed. An empty field gives an empty reason, not null.
        report.setReason(edTxtReason.getText().toString());
        dismiss();
        // This runs after dismiss, so the target receives the report only once the dialog is
        // already closing.
        callback.onSendReport(report);
    }

    /**
     * This class is an interface which the target view needs to implement so the dialog communicates with the view parent.
     */
    public interface IReportDialog {
        /**
         * @param report The data we need for the report.
         */
        void onSendReport(Report report);

        /**
         * Called when the cancel button is pressed, after the dialog has been dismissed.
         */
        void onCancelReport();
    }
}
