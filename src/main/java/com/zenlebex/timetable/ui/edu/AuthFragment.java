/*
 * Collects a user id, password and, when required, a verification code, then hands them to the
 * hosting activity as an AcademicAuthInfo. When the view is created, the widgets are bound, the
 * stored credentials from mLogin are filled in, and the list of academic systems for mSchool's key
 * is requested. The first system in the list is preselected, and its has_verify_code flag, or that
 * of a system picked later, decides whether the code row is shown. Each time a code image is
 * fetched, the returned session is saved in sessionId and mLogin, and attemptRefresh needs that
 * session before it will submit. onAttach must have cast the host to the listener before
 * attemptRefresh calls it.
 */
package com.zenlebex.timetable.ui.edu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.timetable.widget.VerifyCodeView;
import com.zenlebex.timetable.http.EasListReq;
import com.zenlebex.timetable.http.EasListResult;
import com.zenlebex.timetable.http.EasValidCodeReqResult;
import com.zenlebex.timetable.http.EasValidCodeRequest;
import com.zenlebex.timetable.model.AcademicAuthInfo;
import com.zenlebex.timetable.model.BaseSchool;
import com.zenlebex.timetable.model.EasInfo;
import com.zenlebex.timetable.model.Targets;
import com.zenlebex.timetable.ui.base.BaseFragment;
import com.zenlebex.timetable.util.BitmapUtils;
import com.zenlebex.timetable.util.Str;
import com.zenlebex.youjia.util.YoujiaLog;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.error.FaildError;
import com.zenlebex.youjia.error.JSONError;
import com.zenlebex.youjia.util.TextViewUtils;

import java.util.ArrayList;

import zenlebex.ui.Anims;
import zenlebex.ui.Toasts;

public class AuthFragment extends BaseFragment {


    // ------------------ 变量

    private OnAcademicAuthInfoSettedListener mListener;
    /**
     * Stays null until a code-image request succeeds, and goes back to null when another system is
     * picked; attemptRefresh will not submit while it is null for systems with codes, and it is
     * passed on in the AcademicAuthInfo.
     */
    String sessionId = null;
    /**
     * Set to the first entry of the list response and replaced by dialog picks; its id is sent
     * with code-image requests and with the submitted info.
     */
    EasInfo mSelectedEas = null;
    /**
     * Defaults to SUBJECT; newInstance overwrites it through setTarget before the fragment is
     * attached.
     */
    private Targets mTarget = Targets.SUBJECT;


    /**
     * Read from mLogin in onCreate, so it is set before onCreateView uses its notice and key.
     */
    BaseSchool mSchool;
    Button buttonRefresh;
    TextView inputUserid, inputPassword, inputVcode;
    VerifyCodeView mVerifyCodeView;
    TextView notice;
    TextView mEasInfo;
    CheckBox displayPasswordCheckBox;
    View mLoginFormView, mProgressView;
    View mVerifyCodeLayout;

    /**
     * Hides the code row and makes the password field's IME action submit the form. The code
     * field's listener is cleared so that only one field triggers a login.
     */
    final void disableVerifyCodeLayout() {
        mVerifyCodeLayout.setVisibility(View.GONE);
        inputPassword.setImeActionLabel("登录", R.id.login);
        inputPassword.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                        // Accepts the custom login action, IME_NULL or Done; any other action
                        // returns false so the default editor handling still runs.
                        if (id == R.id.login || id == EditorInfo.IME_NULL
                                || id == EditorInfo.IME_ACTION_DONE) {
                            attemptRefresh();
                            return true;
                        }
                        return false;
                    }
                });
        inputVcode.setOnEditorActionListener(null);
    }

    /**
     * The reverse of disableVerifyCodeLayout: the submit trigger moves from the password field to
     * the code field, which is now the last input.
     */
    final void enableVerifyCodeLayout() {
        mVerifyCodeLayout.setVisibility(View.VISIBLE);
        inputPassword.setOnEditorActionListener(null);
        inputVcode.
                setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                        if (id == R.id.vcode_login || id == EditorInfo.IME_NULL
                                || id == EditorInfo.IME_ACTION_DONE) {
                            attemptRefresh();
                            return true;
                        }
                        return false;
                    }
                });
    }

    /**
     * The unchecked generic cast lets callers assign the result to any View subtype; if the layout
     * holds a different widget type, the assignment throws ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findById(View view, int id) {
        return (T) view.findViewById(id);
    }

    private void initViews(View v) {

        // This needs injectViews to have bound the fields first; nothing stored leaves them empty.
        inputUserid.setText(mLogin.getUserid());
        inputPassword.setText(mLogin.getPassword());

        displayPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                TextViewUtils.showPassword(inputPassword, isChecked);
            }
        });

        // The notice appears only when the school text is non-empty and the layout has the view;
        // otherwise the view keeps the visibility set in the layout.
        if (Str.isNotEmpty(mSchool.notice) && notice != null) {
            notice.setText(mSchool.notice);
            notice.setVisibility(View.VISIBLE);
        }

        // The first layout choice follows mLogin; requestEasInfo may switch it once the system
        // list arrives.
        if (mLogin.isSchoolHasVcode()) {
            enableVerifyCodeLayout();
        } else {
            disableVerifyCodeLayout();
        }

        // Returning true consumes touches that land on the root itself, so they do not fall
        // through to whatever lies behind the fragment.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });

        mVerifyCodeView.setVerifyCodeViewDelegate(new VerifyCodeView.VerifyCodeViewDelegate() {
            @Override
            public void changeVerifyCode() {
                changeVerifyCodeImage();
            }
        });


        // The label stays hidden until the list request succeeds or fails.
        mEasInfo.setVisibility(View.GONE);
        requestEasInfo();

    }

    public static AuthFragment newInstance(Targets target) {
        AuthFragment fragment = new AuthFragment();
        fragment.setTarget(target);

        return fragment;
    }

    /**
     * Fetches the school's systems asynchronously; each call creates its own Volley queue.
     */
    final void requestEasInfo() {
        EasListReq req = new EasListReq(
                mSchool.key,
                new com.android.volley.Response.Listener<EasListResult>() {
                    @Override
                    public void onResponse(final EasListResult result) {
                        // The button is disabled while the selection and layout are updated, and
                        // re-enabled at the end of this callback.
                        buttonRefresh.setEnabled(false);
                        if (result != null && result.eas != null && !result.eas.isEmpty()) {
                            mSelectedEas = result.eas.get(0);
                            // The code fetch below checks mLogin.isSchoolHasVcode(), not this
                            // flag.
                            mSchool.haveVerifyCode = mSelectedEas.has_verify_code;
                            if (mSchool.haveVerifyCode) {
                                enableVerifyCodeLayout();
                            } else {
                                disableVerifyCodeLayout();
                            }
                            // With several systems, the label becomes a chooser. For example, with
                            // three systems the dialog lists three names, and picking which = 2
                            // sets mSelectedEas to result.eas.get(2).
                            if (result.eas.size() > 1) {
                                mEasInfo.setText(mContext.getText(R.string.up_import_eas_info) + "：" + result.eas.get(0).name);
                                mEasInfo.setVisibility(View.VISIBLE);

                                // Names are copied in list order, so the dialog index maps
                                // directly to an index in result.eas.
                                final ArrayList<String> list = new ArrayList<String>();
                                for (EasInfo e : result.eas) {
                                    list.add(e.name);
                                }
                                mEasInfo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle("选择教务系统")
                                                .setItems(list.toArray(new String[list.size()]),

                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                mSelectedEas = result.eas.get(which);
                                                                mEasInfo.setText("已选择教务系统：" + mSelectedEas.name);
                                                                // The code row, session and image follow the
                                                                // picked system.
                                                                sessionId = null;
                                                                if (mSelectedEas.has_verify_code) {
                                                                    enableVerifyCodeLayout();
                                                                    changeVerifyCodeImage();
                                                                } else {
                                                                    disableVerifyCodeLayout();
                                                                }
                                                            }

                                                        })
                                                .show();
                                    }
                                });
                            } else if (result.eas.size() == 1) {
                                mEasInfo.setText("已选择教务系统：" + mSelectedEas.name);
                            }
                        } else {
                            // When the list is null or empty, mSelectedEas is left unchanged.
                            mEasInfo.setText("获取教务系统信息时发生错误，请联系客服。");
                        }
                        mEasInfo.setVisibility(View.VISIBLE);
                        // Loads the first code image now that a system is selected.
                        if (mLogin.isSchoolHasVcode()) {
                            changeVerifyCodeImage();
                        }
                        buttonRefresh.setEnabled(true);
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                YoujiaLog.e("GET_eas_list_error:" + error.toString());
                // FaildError shows the server's own message, JSONError shows a fixed parse
                // message, and any other error shows a generic string resource.
                if (error instanceof FaildError) {
                    FaildError e = (FaildError) error;
                    Toasts.showFailure(mContext, e.error);
                } else if (error instanceof JSONError) {
                    Toasts.showFailure(mContext, "数据解析错误，请联系客服。");
                } else {
                    Toasts.showFailure(mContext, R.string.login_req_eas_list_error);
                }
                mEasInfo.setText("获取教务系统信息失败，点击重试。");
                // Turns the label into a retry button; each click sends a fresh list request.
                mEasInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestEasInfo();
                    }
                });
                mEasInfo.setVisibility(View.VISIBLE);
            }
        });
        RequestQueue queue = Volley.newRequestQueue(mContext);
        queue.add(req);
    }

    /**
     * Checks the password, then the user id, then that a system is selected, then the code of a
     * system that has one, and shakes only the first empty field.
     * For example, if both password and user id are empty, only the password field shakes.
     */
    public void attemptRefresh() {

        // Store values at the time of the login attempt.
        String password = inputPassword.getText().toString().trim();
        String userid = inputUserid.getText().toString().trim();
        String vcode = null;

        boolean cancel = false;
        View focusView = null;

        // Check the required fields; shake the first empty one.
        if (Str.isEmpty(password)) {
            focusView = inputPassword;
            cancel = true;
            Anims.shake(focusView);
        } else if (Str.isEmpty(userid)) {
            focusView = inputUserid;
            cancel = true;
            Anims.shake(focusView);
        } else if (mSelectedEas == null) {
            // The list of systems has not arrived, failed or was empty: there is no system to
            // submit to.
            Toasts.showFailure(mContext, R.string.login_req_eas_list_error);
            return;
        } else if (mSelectedEas.has_verify_code) {
            // No session means the code image has not loaded yet, so the method returns with a
            // toast instead of a shake.
            if (sessionId == null) {
                Toasts.showFailure(mContext, R.string.login_vcode_load_not_finished);
                return;
            } else {
                vcode = inputVcode.getText().toString().trim();
                if (Str.isEmpty(vcode)) {
                    focusView = inputVcode;
                    cancel = true;
                    Anims.shake(focusView);
                }
            }
        }

        // For systems without codes, vcode stays null in the submitted info.
        if (!cancel) {
            mListener.refresh(new AcademicAuthInfo(mTarget, userid, password, vcode, this.sessionId, mSelectedEas.id));
        }
    }

    /**
     * Clears the old code input, since a new image makes it invalid. If no system is selected, no
     * request is sent and the view stays in its loading state.
     */
    public void changeVerifyCodeImage() {
        inputVcode.setText("");
        mVerifyCodeView.showLoading();
        if (mSelectedEas != null) {
            EasValidCodeRequest request = new EasValidCodeRequest(mSelectedEas.id, new Response.Listener<EasValidCodeReqResult>() {
                @Override
                public void onResponse(EasValidCodeReqResult result) {
                    if (result.ok) {
                        // The session is kept both for submission here and in mLogin.
                        sessionId = result.session;
                        mLogin.setEasSession(sessionId);
                        mVerifyCodeView.setVerifyCode(BitmapUtils.getBitmap(result.vcode));
                    } else {
                        // A response that is not ok shows the server message and marks the image
                        // as failed.
                        mVerifyCodeView.showFailure();
                        Toasts.showFailure(mContext, result.message);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    YoujiaLog.e("GET_vcode_error:" + error.toString());
                    Toasts.showFailure(mContext, R.string.login_req_vode_error);
                    mVerifyCodeView.showFailure();
                }
            });

            RequestQueue queue = Volley.newRequestQueue(mContext);

            queue.add(request);
        }
    }

    /**
     * Must run before initViews, which uses every one of these fields.
     */
    void injectViews(View v) {
        buttonRefresh = findById(v, R.id.btn_refresh);
        inputVcode = findById(v, R.id.input_verify_code);
        inputPassword = findById(v, R.id.input_password);
        inputUserid = findById(v, R.id.input_userid);
        notice = findById(v, R.id.notice);
        mEasInfo = findById(v, R.id.eas_info);
        displayPasswordCheckBox = findById(v, R.id.import_subject_checkbox_display_password);
        mVerifyCodeLayout = findById(v, R.id.layout_verify_code);
        mVerifyCodeView = findById(v, R.id.tt_verify_code_view);
        mProgressView = findById(v, R.id.login_progress);
        mLoginFormView = findById(v, R.id.login_form);

    }

    // ------- Overrides ------------------

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement the listener, or attaching fails at once rather than later in
        // attemptRefresh.
        if (activity instanceof OnAcademicAuthInfoSettedListener) {
            mListener = (OnAcademicAuthInfoSettedListener) activity;
        } else {
            throw new IllegalStateException("Activity 必须要实现 OnAcademicAuthInfoSettedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSchool = mLogin.getSchool();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.account_auth_fragment, container, false);
        // The generated injector wires the refresh button's click to attemptRefresh; the other
        // views are bound by injectViews.
        ButterKnife.inject(this, v);

        injectViews(v);

        initViews(v);


        return v;
    }

    // ------- 设置 Target -----------
    public void setTarget(Targets target) {
        // Only effective before submission, because attemptRefresh reads mTarget when it builds
        // the info.
        this.mTarget = target;
    }

}
