/*
 * Builds the editable rows of the child list from the `row_child_edit` layout. Each row shows the
 * child's photo, the name in an `EditText`, and sex and birthdate as read-only text. Row actions
 * are not carried out here. Photo upload, the name edit and the delete confirmation all go back to
 * `ChildEditActivity` by casting the `Context` given to the constructor, so the adapter only works
 * when that `Context` is a `ChildEditActivity`. Each callback gets the bound position, and the
 * upload and edit callbacks also get the row's holder.
 */
package kr.co.pelriza.pelriza.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import kr.co.pelriza.pelriza.ChildEditActivity;
import kr.co.pelriza.pelriza.R;
import kr.co.pelriza.pelriza.config.ConstValue;
import kr.co.pelriza.pelriza.model.ChildObj;

public class ChildEditListAdapter extends RecyclerView.Adapter<ChildEditListAdapter.ViewHolder> {
    /**
     * The caller's list is kept as is, not copied. Item counts and binding read it live, so the
     * caller must notify the adapter after changing it.
     */
    private final List<ChildObj> childrenList;

    /**
     * Serves as the Glide context and as the `ChildEditActivity` that every click handler casts it
     * to, so another `Context` type makes a click throw `ClassCastException`.
     */
    Context mContext;

    public ChildEditListAdapter(List<ChildObj> children, Context context) {
        childrenList = children;

        mContext = context;
    }

    @Override
    public ChildEditListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_child_edit, parent, false);
        return new ChildEditListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ChildEditListAdapter.ViewHolder holder, final int position) {
        // The position bound here is captured by every click handler below and passed to the
        // activity callbacks.
        final ChildObj obj = childrenList.get(position);

        //사진
        String strUrl = obj.getPhoto();
        // A null or empty photo name shows `profile_ico`. Otherwise the name is appended to
        // `CHILD_PHOTO_URL`, e.g. "a.jpg" loads `CHILD_PHOTO_URL` + "a.jpg".
        if(strUrl != null && !strUrl.equals(""))
            Glide.with(mContext).load(ConstValue.CHILD_PHOTO_URL + strUrl).into(holder.mImgPhoto);
        else
            holder.mImgPhoto.setImageResource(R.drawable.profile_ico);

        // The photo and the camera icon start the same upload and pass the holder along with the
        // position.
        holder.mImgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ChildEditActivity) mContext).uploadPhoto(holder, position);
            }
        });

        holder.mImgCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ChildEditActivity) mContext).uploadPhoto(holder, position);
            }
        });

        //이름
        holder.mEdtName.setText(obj.getChildname());

        //성별
        String sex = (obj.getSex().equals("1")) ? "남자" : "여자";
        // A sex code of "1" shows 남자 (male) and any other value shows 여자 (female). `getSex()` must
        // not return null or `equals` throws.
        holder.mTxtSex.setText(sex);
        // Sex and birthdate cannot be changed on this screen. Tapping either one only shows a
        // toast saying the child must be registered again from the add-child screen.
        holder.mTxtSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(mContext, "성별을 수정하시려면 아이 추가에서 새로 등록해주시기 바랍니다.", Toast.LENGTH_LONG).show();
            }
        });

        //생년월일
        holder.mTxtBirth.setText(obj.getBirthdate());
        holder.mTxtBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(mContext, "생일을 수정하시려면 아이 추가에서 새로 등록해주시기 바랍니다.", Toast.LENGTH_LONG).show();
            }
        });

        holder.mEdtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) { }
        });

        //수정(아이이름만 수정가능, 나머지는 기존 아이를 삭제하고 다시 등록해야 함.)
        holder.mTxtModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is read and trimmed only at the moment of tapping, so edits typed
                // earlier need no listener to be saved. `editChild` receives the position, this
                // name and the holder.
                String childname = holder.mEdtName.getText().toString().trim();

                ((ChildEditActivity) mContext).editChild(position, childname, holder);
            }
        });

        //삭제
        holder.mTxtDel.setOnClickListener(new View.OnClickListener() {
            // Deleting is left to the activity's `showAlert`. The adapter itself never removes the
            // entry from the list.
            @Override
            public void onClick(View view) {
                ((ChildEditActivity) mContext).showAlert(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return childrenList.size();
    }

    /**
     * Caches the row's views once per inflated layout. The photo, camera and name views are public
     * so code given this holder, such as the activity callbacks, can reach them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;

        public CircleImageView mImgPhoto;
        public ImageView mImgCamera;
        public EditText mEdtName;
        private TextView mTxtSex;
        private TextView mTxtBirth;
        private TextView mTxtModify;
        private TextView mTxtDel;

        /**
         * This is set to false only in the constructor, and binding never resets it. A value set
         * while the holder showed one child stays with it when the holder is recycled for another.
         */
        public boolean needPhotoedit;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            needPhotoedit = false;

            mImgPhoto = view.findViewById(R.id.imgPhoto);
            mImgCamera = view.findViewById(R.id.imgCamera);
            mEdtName = view.findViewById(R.id.edtName);
            mTxtSex = view.findViewById(R.id.txtSex);
            mTxtBirth = view.findViewById(R.id.txtBirth);
            mTxtModify = view.findViewById(R.id.txtModify);
            mTxtDel = view.findViewById(R.id.txtDel);
        }

        @Override
        public String toString() {
            return super.toString() + " ";
        }
    }
}
