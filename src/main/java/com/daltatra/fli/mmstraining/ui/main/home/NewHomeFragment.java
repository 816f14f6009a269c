/*
 * Builds the home screen: on each resume it fetches a home payload for the user's token, keeps up
 * to seven non-empty sections in a fixed order, and shows each section as a ListView row that
 * holds a horizontal RecyclerView. When the view is created it also opens a Play Billing
 * connection. Once connected, it reads the stored user from preferences and, unless payer is "2",
 * reconciles the cached subscriptions with the server through pay and with the host activity
 * through setUserPayment. It also reports the device token and can launch the Play in-app review
 * flow. Each network call shows a non-cancelable progress dialog that is dismissed in both the
 * success and the failure callback.
 */
package com.daltatra.fli.mmstraining.ui.main.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.daltatra.fli.mmstraining.BaseMMStrainingActivity;
import com.daltatra.fli.mmstraining.MainActivity;
import com.daltatra.fli.mmstraining.OnBoardingActivity;
import com.daltatra.fli.mmstraining.R;
import com.daltatra.fli.mmstraining.data.model.User;
import com.daltatra.fli.mmstraining.data.network.MMStrainingApiService;
import com.daltatra.fli.mmstraining.ui.common.PreferenceUtils;
import com.daltatra.fli.mmstraining.ui.common.TemplateFragment;
import com.daltatra.fli.mmstraining.ui.main.PaiementType;
import com.daltatra.fli.mmstraining.ui.main.home.entrainement.cours.adapter.Home2MenuAdapter;
import com.facebook.FacebookSdk;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * onPurchasesUpdated below reports purchase outcomes by toast and log; the BillingClient built in
 * onCreateView is given its own separate listener object.
 */
public class NewHomeFragment extends TemplateFragment implements PurchasesUpdatedListener {

    private ListView workoutListView;
    private Adapter adapter;
    /**
     * Sections kept by handleDataReceived, in the order they are tested there; each successful
     * reload replaces it with a new array.
     */
    private JsonArray liste;
    /**
     * The "data" object from the last home response whose success value was "1".
     */
    JsonObject receivedDict;
    /**
     * Created in onCreate and used by Review; askRatings creates its own manager instead.
     */
    ReviewManager manager;
    ReviewInfo reviewInfo;

    /**
     * Asks Play for a ReviewInfo, stores it in reviewInfo, then launches the review dialog with
     * it; a failed request shows "In-App Request Failed" and nothing is launched.
     */
    private void Review() {
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {

                // An unsuccessful task reaches this listener too, but only a successful one
                // carries a ReviewInfo, so only then is the flow launched.
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    NewHomeFragment.this.reviewInfo = task.getResult();

                    Task<Void> flow = manager.launchReviewFlow(requireActivity(), NewHomeFragment.this.reviewInfo);
                    flow.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // There is a problem, notify the user and continue with the flow
                            Toast.makeText(requireActivity(), "Rating Failed", Toast.LENGTH_SHORT).show();
                        }
                    }).addOnCompleteListener(new OnCompleteListener<Void>() {
                        // A complete listener fires whether the launch succeeded or failed, so a
                        // failed launch shows both the failure toast and this one.
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // Continue with the flow, irrespective of the result
                            Toast.makeText(requireActivity(), "Review Completed, Thank You!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // In-App Request failed, there could be various reasons depending on the type of the exception
                Toast.makeText(requireActivity(), "In-App Request Failed", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Attaches an empty arguments Bundle to the new fragment.
     */
    public static NewHomeFragment newInstance(String fragmentType, String playlistId) {
        NewHomeFragment fragment = new NewHomeFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    public NewHomeFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

        // Built once per fragment instance with the attached context, ready for Review.
        manager = ReviewManagerFactory.create(requireContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_new_home, container, false);

        workoutListView = v.findViewById(R.id.workout_listview);
        // The adapter starts with an empty JsonArray, so the list shows no rows until
        // handleDataReceived supplies sections.
        adapter = new Adapter(getContext());
        workoutListView.setAdapter(adapter);

        // The three subscription product IDs are appended to skuList each time the view is
        // created.
        skuList.add("com.daltatra.fli.mmstraining.abo_mensuel");
        skuList.add("com.daltatra.fli.mmstraining.abo_semestriel");
        skuList.add("com.daltatra.fli.mmstraining.abo_annuel");

        // Play Billing requires enablePendingPurchases before build(); the listener given here has
        // an empty body.
        mBillingClient = BillingClient.newBuilder(requireContext())
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {

                    }
                })
                .enablePendingPurchases().build();

        // The connection is set up asynchronously; purchase reconciliation runs only from
        // onBillingSetupFinished, and the result code is not tested before it.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Gson gson = new GsonBuilder().create();
                try {
                    // A missing USER_EXTRA entry makes Gson return null, so user.getPayer()
                    // throws; the empty catch absorbs it and checkPurchase is skipped.
                    sharedPref = getContext().getSharedPreferences("PREF_NAME", Context.MODE_PRIVATE);
                    user = gson.fromJson(sharedPref.getString("USER_EXTRA", null), User.class);
                    System.out.println("user.getPayer() = " + user);
                    // Payer "2" skips reconciliation; any other value, for example "0" or "1",
                    // goes through checkPurchase.
                    if (!user.getPayer().equals("2")) {
                        checkPurchase();
                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });

        // Asks for the subscription purchase history; on an OK result the number of records is
        // shown as a long toast and printed.
        mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS,
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult billingResult,
                                                          List<PurchaseHistoryRecord> purchasesList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                            // The toast uses the Facebook SDK's application context rather than
                            // the fragment's context.
                            Toast.makeText(FacebookSdk.getApplicationContext(), "There are " + purchasesList.size() + " items you've purchased.", Toast.LENGTH_LONG).show();
                            System.out.println("There are " + purchasesList.size() + " items you've purchased.");
                        }
                    }
                });


        // The device token is reported each time the view is created.
        sendDeviceToken();

        return v;

    }

    /**
     * Built in onCreateView; checkPurchase uses it after setup has finished.
     */
    BillingClient mBillingClient;
    /**
     * Raw list filled with subscription product IDs in onCreateView.
     */
    List skuList = new ArrayList();


    /**
     * Compares the Play Store's cached subscriptions with the stored payer flag and pushes the
     * result to both the server (pay) and the host activity (setUserPayment).
     */
    private void checkPurchase() {
        // queryPurchases returns the locally cached subscription purchases synchronously, so no
        // callback is involved.
        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
        System.out.println("CHECK purchasesResult.getPurchasesList() = " + purchasesResult.getPurchasesList());
        if (purchasesResult.getPurchasesList() != null) {
            System.out.println("purchasesResult.getPurchasesList().size() = " + purchasesResult.getPurchasesList().size());
            // No active subscription: the server is told "0" only when the stored payer isn't
            // already "0", while the host is told "0" every time. For example, payer "1" with zero
            // purchases sends pay("1","0") and then calls setUserPayment("0").
            if (purchasesResult.getPurchasesList().size() == 0) {
                if (!user.getPayer().equals("0"))
                    pay("1", "0");
                ((BaseMMStrainingActivity) requireActivity()).setUserPayment("0");
            } else {
                // Each non-null purchase is acknowledged by its purchase token; the
                // acknowledgement runs asynchronously and its listener has an empty body.
                for (Purchase purchases : purchasesResult.getPurchasesList()) {
                    if (purchases != null) {
                        ConsumeResponseListener listener = new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String s) {

                            }
                        };

                        System.out.println("ConsumeParams = " + purchases.getPurchaseToken());

                        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {


                            }
                        };

                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchases.getPurchaseToken())
                                        .build();

                        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);

                    }
                }
                ((BaseMMStrainingActivity) requireActivity()).setUserPayment("1");
                // The host has already been told "1"; the server is told "1" only when payer was
                // not already "1". For example, payer "0" with one purchase sends pay("1","1").
                if (!user.getPayer().equals("1"))
                    pay("1", "1");
            }
        } else {
            // A null list sends pay("1","0") whatever the stored payer value is, unlike the
            // empty-list branch above.
            pay("1", "0");
            ((BaseMMStrainingActivity) requireActivity()).setUserPayment("0");
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // OK with a non-null list counts as success and USER_CANCELED as cancelled; anything else,
        // including OK with a null list, falls into the error branch.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            Toast.makeText(requireContext(), "purchase success", Toast.LENGTH_SHORT).show();
            Log.d("tag", "purchase success");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            ///handle user cancel here
            Toast.makeText(requireContext(), "purchase cancelled", Toast.LENGTH_SHORT).show();
            Log.d("tag", "purchase cancelled");
        } else {
            Toast.makeText(requireContext(), "error", Toast.LENGTH_SHORT).show();
            Log.d("tag", "purchase error");
        }
    }


    public Boolean doIneedToGoToPaiement(PaiementType po) {
        // The cast requires the host to be a MainActivity, otherwise a ClassCastException is
        // thrown.
        return ((MainActivity) getActivity()).needToGoToPaiement(po);
    }

    /**
     * Same request-then-launch sequence as Review, but with a freshly created manager, no toasts,
     * and the ReviewInfo kept only locally.
     */
    void askRatings() {
        ReviewManager manager = ReviewManagerFactory.create(requireContext());
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(getActivity(), reviewInfo);
                flow.addOnCompleteListener(task2 -> {
                    // The flow has finished. The API does not indicate whether the user
                    // reviewed or not, or even whether the review dialog was shown. Thus, no
                    // matter the result, we continue our app flow.
                });
            }
        });
    }

    /**
     * Sends the stored "deviceToken" preference, or "" when the key is absent, together with the
     * user's token to getVerifAbonnement; the response is only used to log the request URL.
     */
    public void sendDeviceToken() {
        final ProgressDialog mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Chargement");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        MMStrainingApiService.Companion.invoke().getVerifAbonnement(
                PreferenceUtils.prefContainsKey(requireContext(), "deviceToken") ? PreferenceUtils.getPref(requireContext(), "deviceToken").toString() : "",
                user.getToken()
        ).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // The isShowing check keeps dismiss from running on a dialog that is no longer
                // shown.
                if (mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                System.out.println("url = " + call.request().url());
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                if (mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                t.printStackTrace();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the sections whenever the user comes back to this
        // screen.
        reload();
    }


    /*
     * Load initial data from the API
     * */
    public void reload() {
        // Fetches the home payload for user.getToken(), so user must already hold a value; the
        // blocking dialog stays up until a callback arrives.
        final ProgressDialog mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Chargement");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        MMStrainingApiService.Companion.invoke().gethome2(
                user.getToken()
        ).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                System.out.println("url = " + call.request().url());
                JsonElement obj = response.body();
                System.out.println("obj = " + obj);
                // success is read with getAsString, so a numeric 1 and the string "1" both match;
                // only then are the sections built from "data".
                if (obj != null && obj.getAsJsonObject().get("success").getAsString().equals("1")) {
                    receivedDict = obj.getAsJsonObject().get("data").getAsJsonObject();
                    handleDataReceived(receivedDict);
                } else if (obj != null) {
                    user = null;
                    sharedPref.edit().remove("USER_EXTRA").apply();
                    Intent it = new Intent(getActivity(), OnBoardingActivity.class);
                    // The flags, together with finish() below, clear the existing task so Back
                    // does not return to this screen.
                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                    getActivity().finish();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                if (mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                t.printStackTrace();
            }
        });
    }

    /*
     * Send the payment state to the API
     * */
    public void pay(String payement_type, String val) {
        // Posts the payment type and value with the user's token; checkPurchase always passes "1"
        // as the type and "0" or "1" as the state.
        final ProgressDialog mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Chargement");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        MMStrainingApiService.Companion.invoke().pay(
                user.getToken(), payement_type, val
        ).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                System.out.println("url = " + call.request().url());
                JsonElement obj = response.body();
                System.out.println("obj = " + obj);
                if (obj != null) {
                    obj.getAsJsonObject().get("success").getAsString().equals("1");
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                if (mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                t.printStackTrace();
            }
        });
    }


    /**
     * Tests seven keys in a fixed order (seances, nouveaux, podcasts, moncoach, categ, workouts,
     * nutritions). Each key's first array element becomes a row only when its inner data array is
     * non-empty; for example, an empty datapodcast leaves six rows. Every key must be present and
     * map to a non-empty array, since get(0) on an empty JsonArray throws.
     */
    public void handleDataReceived(JsonObject d) {
        System.out.println("data = " + d);
        liste = new JsonArray();

        if (d.get("seances").getAsJsonArray().get(0).getAsJsonObject().get("dataseance").getAsJsonArray().size() > 0) {
            liste.add(d.get("seances").getAsJsonArray().get(0).getAsJsonObject());
        }
        if (d.get("nouveaux").getAsJsonArray().get(0).getAsJsonObject().get("datanouveaux").getAsJsonArray().size() > 0) {
            liste.add(d.get("nouveaux").getAsJsonArray().get(0).getAsJsonObject());
        }
        if (d.get("podcasts").getAsJsonArray().get(0).getAsJsonObject().get("datapodcast").getAsJsonArray().size() > 0) {
            liste.add(d.get("podcasts").getAsJsonArray().get(0).getAsJsonObject());
        }
        if (d.get("moncoach").getAsJsonArray().get(0).getAsJsonObject().get("dataMonCoach").getAsJsonArray().size() > 0) {
            liste.add(d.get("moncoach").getAsJsonArray().get(0).getAsJsonObject());
        }
        if (d.get("categ").getAsJsonArray().get(0).getAsJsonObject().get("datamenu").getAsJsonArray().size() > 0) {
            liste.add(d.get("categ").getAsJsonArray().get(0).getAsJsonObject());
        }
        if (d.get("workouts").getAsJsonArray().get(0).getAsJsonObject().get("dataWorkouts").getAsJsonArray().size() > 0) {
            liste.add(d.get("workouts").getAsJsonArray().get(0).getAsJsonObject());
        }
        if (d.get("nutritions").getAsJsonArray().get(0).getAsJsonObject().get("dataNutritions").getAsJsonArray().size() > 0) {
            liste.add(d.get("nutritions").getAsJsonArray().get(0).getAsJsonObject());
        }

        // Hands the new array to the adapter, which redraws the list.
        adapter.setDatas(liste);
    }

    /**
     * ListView adapter that turns each section object into a row with a title, a message and a
     * horizontal RecyclerView of that section's items.
     */
    private class Adapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private JsonArray data;
        private JsonArray recusList;
        /**
         * Holds the Home2MenuAdapter created by the most recent getView call.
         */
        private Home2MenuAdapter adapter;

        Adapter(Context c) {
            context = c;
            inflater = LayoutInflater.from(context);
            data = new JsonArray();
        }


        void setDatas(JsonArray p) {
            // Stores the caller's array reference and then triggers a redraw of the list.
            data = p;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions, so they change whenever the sections change.
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            AdapterHolder holder;
            View v = null;
            // The row layout and its holder are created only for a new view; a recycled view
            // reuses the holder kept in its tag.
            if (view == null) {
                v = inflater.inflate(R.layout.item_home_horizontal_list, viewGroup, false);
                holder = new AdapterHolder();
                holder.category_title = v.findViewById(R.id.category_title);
                holder.sub_category_title = v.findViewById(R.id.sub_category_title);
                holder.recyclerView = v.findViewById(R.id.recyclerView);
                v.setTag(holder);
            } else {
                holder = (AdapterHolder) view.getTag();
                v = view;
            }

            if (data.size() != 0) {
                JsonObject obj = data.get(i).getAsJsonObject();
                // Grandtitre and Message fill the two title views and must be present as
                // primitives.
                holder.category_title.setText(obj.get("Grandtitre").getAsString());
                holder.sub_category_title.setText(obj.get("Message").getAsString());

                // Type selects which inner array feeds the row, using the same keys
                // handleDataReceived checks. An unrecognised Type leaves recusList holding the
                // array from the previously bound row.
                if (obj.get("Type").getAsString().equals("Seance")) {
                    recusList = obj.get("dataseance").getAsJsonArray();
                } else if (obj.get("Type").getAsString().equals("Nouveau")) {
                    recusList = obj.get("datanouveaux").getAsJsonArray();
                } else if (obj.get("Type").getAsString().equals("Podcast")) {
                    recusList = obj.get("datapodcast").getAsJsonArray();
                } else if (obj.get("Type").getAsString().equals("MonCoach")) {
                    recusList = obj.get("dataMonCoach").getAsJsonArray();
                } else if (obj.get("Type").getAsString().equals("Categ")) {
                    recusList = obj.get("datamenu").getAsJsonArray();
                } else if (obj.get("Type").getAsString().equals("Workout")) {
                    recusList = obj.get("dataWorkouts").getAsJsonArray();
                } else if (obj.get("Type").getAsString().equals("Nutrition")) {
                    recusList = obj.get("dataNutritions").getAsJsonArray();
                }

                // A new Home2MenuAdapter is built on every bind, so a recycled row always gets an
                // adapter for its current section, with this fragment passed along.
                adapter = new Home2MenuAdapter(
                        NewHomeFragment.this.getContext(),
                        NewHomeFragment.this.requireActivity(),
                        recusList,
                        NewHomeFragment.this
                );
                holder.recyclerView.setAdapter(adapter);
            }

            return v;
        }

        /**
         * Caches the row's views so a recycled row skips findViewById.
         */
        class AdapterHolder {
            private TextView category_title;
            private RecyclerView recyclerView;
            private TextView sub_category_title;
        }
    }


}
