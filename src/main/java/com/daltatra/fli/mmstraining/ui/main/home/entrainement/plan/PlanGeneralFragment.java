/*
 * Loads one training plan and shows its sessions as an expandable list of periods with their
 * exercises. onCreateView reads "categorie" and "id_plan" from the arguments, sets up the list and
 * adapter, then picks one of three API requests by category. Each request shows a blocking
 * progress dialog and, on success, passes the "seances" array to the adapter. The adapter turns
 * each element into a group titled by "periode", with one child row per entry in its "programmes"
 * array. Tapping a row opens the detail screen, passing the row id, the plan id and a type derived
 * from the category.
 */
package com.daltatra.fli.mmstraining.ui.main.home.entrainement.plan;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.fragment.NavHostFragment;

import com.daltatra.fli.mmstraining.R;
import com.daltatra.fli.mmstraining.data.network.MMStrainingApiService;
import com.daltatra.fli.mmstraining.ui.common.TemplateFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlanGeneralFragment extends TemplateFragment  {
    /**
     * Created in onCreateView and filled by whichever request callback succeeds; it stays empty
     * until then.
     */
    private CardioPlanAdapter adapter;

    protected ExpandableListView cardioPlanListView;

    /**
     * Set from the arguments in onCreateView; it chooses the request and, later, the "type" passed
     * on row click.
     */
    private String categorie = "";

    /**
     * Sent with every plan request and forwarded unchanged to the detail screen.
     */
    private String id_plan ="";


    public static PlanGeneralFragment newInstance(String paramid, String title ) {
        PlanGeneralFragment fragment = new PlanGeneralFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_plan_general, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Plan d'entrainement");

        cardioPlanListView = view.findViewById(R.id.cardio_plan_listview);
        // These two keys must be in the fragment's arguments before the view is created, because
        // both the request and the row clicks read the fields set here.
        categorie = getArguments().getString("categorie");
        id_plan =  getArguments().getString("id_plan");
        adapter = new CardioPlanAdapter(getContext());
        cardioPlanListView.setAdapter(adapter);
        // Passing null removes the default expand/collapse arrow, since groups are kept
        // permanently open.
        cardioPlanListView.setGroupIndicator(null);

        // Returning true consumes the click, so the default toggle never runs: tapping a group
        // only expands it and can never collapse it.
        cardioPlanListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                //make expand if the group is clicked
                cardioPlanListView.expandGroup(groupPosition);
                return true;
            }
        });


        // "RAMEUR" and "TRIATHLON" get their own endpoints; any other category, including an empty
        // string, falls through to the CAP request.
        switch (categorie) {
            case "RAMEUR": getPlanTrainingRameur();
                break;
            case "TRIATHLON": getPlanTrainingThriathlon();
                break;
            default: getPlanTrainingCAP();
                break;
        }

        return view;
    }

    /**
     * Requests a rowing plan. The dialog cannot be cancelled, so the screen stays blocked until
     * onResponse or onFailure dismisses it.
     */
    public void getPlanTrainingRameur() {
        final ProgressDialog mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Chargement");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        // Retrofit's enqueue runs the call in the background and delivers the callbacks on
        // Android's main thread, so the adapter can be updated directly from them.
        MMStrainingApiService.Companion.invoke().getPlanTrainingRameur(categorie, id_plan, user.getToken())
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }


                        System.out.println("url = " + call.request().url());
                        JsonElement obj = response.body();
                        System.out.println("obj = " + obj);
                        // Data is applied only when the body exists and "success" reads as the
                        // string "1"; otherwise the adapter keeps its previous array, which is
                        // empty on the first load.
                        if (obj != null && obj.getAsJsonObject().get("success").getAsString().equals("1")) {
                            // For this category "data.semaine" is read as an array, and only its
                            // first element is used; later weeks in the response are not shown.
                            JsonArray periode = obj.getAsJsonObject().get("data").getAsJsonObject().get("semaine").getAsJsonArray();
                            JsonObject periodeCAP1 = periode.get(0).getAsJsonObject();
                            adapter.setDatas(periodeCAP1.get("seances").getAsJsonArray());
                        }

                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        // The dialog is dismissed on network failure too, and the list is left as
                        // it was.
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        t.printStackTrace();
                    }
                });
    }

    /**
     * Same flow and response shape as the rowing request, but it calls the triathlon endpoint with
     * the same category, plan id and token.
     */
    public void getPlanTrainingThriathlon() {
        final ProgressDialog mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Chargement");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        MMStrainingApiService.Companion.invoke().getPlanTrainingThriathlon(categorie, id_plan, user.getToken())
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }


                        System.out.println("url = " + call.request().url());
                        JsonElement obj = response.body();
                        System.out.println("obj = " + obj);
                        if (obj != null && obj.getAsJsonObject().get("success").getAsString().equals("1")) {
                            JsonArray periode = obj.getAsJsonObject().get("data").getAsJsonObject().get("semaine").getAsJsonArray();
                            JsonObject periodeCAP1 = periode.get(0).getAsJsonObject();
                            adapter.setDatas(periodeCAP1.get("seances").getAsJsonArray());
                        }

                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        t.printStackTrace();
                    }
                });
    }

    /**
     * Same flow as the other two requests, but the CAP response is read with a different shape.
     */
    public void getPlanTrainingCAP() {
        final ProgressDialog mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Chargement");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        MMStrainingApiService.Companion.invoke().getPlanTrainingCAP(categorie, id_plan, user.getToken())
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }


                        System.out.println("url = " + call.request().url());
                        JsonElement obj = response.body();
                        System.out.println("obj = " + obj);
                        if (obj != null && obj.getAsJsonObject().get("success").getAsString().equals("1")) {
                            // Here "semaine" is a single object rather than an array, so its
                            // "seances" are taken directly with no index.
                            JsonObject periodeCAP1 =obj.getAsJsonObject().get("data").getAsJsonObject().get("semaine").getAsJsonObject();
                            adapter.setDatas(periodeCAP1.get("seances").getAsJsonArray());
                        }

                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        t.printStackTrace();
                    }
                });
    }

    //*********************************************************************************************
    // MARK:                  CardioPlanAdapter
    //*********************************************************************************************
    private class CardioPlanAdapter extends BaseExpandableListAdapter {
        private Context context;
        private LayoutInflater inflater;
        /**
         * Each element is one group object holding a "periode" title and a "programmes" array of
         * child rows. Starting with an empty JsonArray makes both the group count and the child
         * counts zero before any response arrives.
         */
        private JsonArray data;

        CardioPlanAdapter(Context context) {
            this.context =context;
            this.inflater = LayoutInflater.from(context);
            this.data = new JsonArray();
        }

        /**
         * Replaces the whole array rather than merging, and notifies the list so it rebuilds its
         * rows.
         */
        void setDatas(JsonArray data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            CardioHeaderdHolder holder;
            // Recycled header views carry their holder in the tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_header_cardio, parent, false);
                holder = new CardioHeaderdHolder();
                holder.titleTextView = convertView.findViewById(R.id.header_cardio_title_textview);
                // The parent is kept so the group can expand itself each time it is bound.
                holder.expandableListView = (ExpandableListView) parent;
                convertView.setTag(holder);
            } else {
                holder = (CardioHeaderdHolder) convertView.getTag();
            }

            if (this.data.size() != 0) {
                JsonObject object = this.data.get(groupPosition).getAsJsonObject();
                // Expanding on every bind opens each group as soon as it is drawn; together with
                // the consuming click listener, this keeps all periods open.
                holder.expandableListView.expandGroup(groupPosition);
                holder.titleTextView.setText(object.get("periode").getAsString());
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            CardioChildHolder holder;

            if (convertView == null) {
                holder = new CardioChildHolder();
                convertView = inflater.inflate(R.layout.row_child_cardio, parent, false);
                holder.layout = convertView.findViewById(R.id.child_cardio_layout);
                holder.sessionTextView = convertView.findViewById(R.id.child_cardio_session_textview);
                holder.nameTextView = convertView.findViewById(R.id.child_cardio_name_textview);
                holder.timeTextView = convertView.findViewById(R.id.child_cardio_time_textview);
                holder.stateImage  = convertView.findViewById(R.id.stateImage);
                convertView.setTag(holder);
            } else {
                holder = (CardioChildHolder) convertView.getTag();
            }

            // getChild resolves the row as data[groupPosition].programmes[childPosition].
            if (this.data.size() != 0) {
                JsonObject object = getChild(groupPosition, childPosition);
                int img  = 0;
                // "valide" "2" shows a cross, "1" shows a check, and any other value shows the
                // next arrow.
                if(object.get("valide").getAsString().equals("2")){
                    img = R.drawable.icon_cross;
                } else if(object.get("valide").getAsString().equals("1")){
                    img = R.drawable.icon_check;
                } else {
                    img = R.drawable.icon_next;
                }

                holder.stateImage.setBackgroundResource(img);

                // The listener is set again on every bind, so a recycled row always opens the item
                // it currently shows, captured here as object.
                holder.layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String type  = "";

                        // This maps the category to the type name expected by the detail screen.
                        // For example, "RAMEUR" gives "rowing", and "CAP" or any other value gives
                        // "running".
                        switch (categorie) {
                            case "RAMEUR": type = "rowing";
                                break;
                            case "TRIATHLON": type = "triathlon";
                                break;
                            default: type = "running";
                                break;
                        }

                        Bundle bundle = new Bundle();
                        bundle.putString("programId", object.get("id").getAsString());
                        bundle.putString("id_plan", id_plan);
                        bundle.putString("type", type);
                        // Navigation goes through the NavController found from the parent
                        // fragment, to the detailPlanFragment destination.
                        NavHostFragment.findNavController(getParentFragment()).navigate(R.id.detailPlanFragment, bundle);
                    }

                });
                holder.sessionTextView.setText(object.get("seance").getAsString());
                holder.nameTextView.setText(object.get("exoname").getAsString());
                // When the "temps" key is missing, the time is cleared and the state icon is
                // hidden. A recycled row would otherwise keep the previous row's time and icon.
                if(object.get("temps") != null){
                    holder.timeTextView.setText(object.get("temps").getAsString());
                    holder.stateImage.setVisibility(View.VISIBLE);
                } else {
                    holder.timeTextView.setText("");
                    holder.stateImage.setVisibility(View.GONE);
                }

            }

            return convertView;
        }

        @Override
        public int getGroupCount() {
            // One group per element of the "seances" array. For example, two elements give two
            // period headers.
            return this.data.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Counts the entries of the group's "programmes" array. For example, a group whose
            // "programmes" holds three entries reports three children.
            if (this.data.size() != 0) {
                return this.data.get(groupPosition).getAsJsonObject().get("programmes").getAsJsonArray().size();
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public JsonObject getChild(int groupPosition, int childPosition) {
            // With an empty data array this returns null instead of indexing.
            if (this.data.size() != 0) {
                return this.data.get(groupPosition).getAsJsonObject().get("programmes").getAsJsonArray().get(childPosition).getAsJsonObject();
            }
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Positions are used as ids, and hasStableIds returns false, so ids are not expected
            // to survive a data reload.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * There is a single child layout, so every recycled child view is a row_child_cardio view
         * with a CardioChildHolder tag.
         */
        @Override
        public int getChildType(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public int getChildTypeCount() {
            return 1;
        }

        /**
         * Cached views for one header row, stored in the row's tag.
         */
        class CardioHeaderdHolder {
            TextView titleTextView;
            ExpandableListView expandableListView;
        }

        /**
         * Cached views for one exercise row, stored in the row's tag and refreshed on each bind.
         */
        class CardioChildHolder {
            LinearLayout layout;
            TextView sessionTextView;
            TextView nameTextView;
            TextView timeTextView;
            ImageButton cancelButton;
            ImageView stateImage;

        }

    }




}
