package com.cyteno.paxpay;

import android.app.DialogFragment;

/**
 * The dialog PaxpayModule shows for a prompt.
 */
public class PromptDialogFragment extends DialogFragment {
}
