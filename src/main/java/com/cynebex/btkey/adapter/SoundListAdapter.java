/*
 * Turns a list of sound sections into one flat row list for a RecyclerView. Each section yields a
 * header row, marked by a null category list, followed by one child row per category, each holding
 * a one-element list. getItemViewType and onBindViewHolder both use that null test to tell headers
 * from children. Child rows set their delete, add and play buttons from numeric status codes on
 * the category's sound list. Taps are forwarded to an optional listener as a category id, a button
 * kind and a play/stop status, and the adapter never changes its own data. New input must come
 * through dataSetChange, which flattens it again.
 */
package com.cynebex.btkey.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynebex.btkey.bean.SoundCategory;
import com.cynebex.btkey.bean.SoundSection;
import com.cynebex.btkey.common.BLEConstantUtils;
import com.cynebex.btkey.listner.AlarmSoundButtonClickListner;
import com.cynebex.keycut.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SoundListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater layoutInflater;
    private List<SoundSection> data = Collections.emptyList();
    private Context context;
    private AlarmSoundButtonClickListner alarmSoundButtonClickListner;

    /**
     * The incoming list is flattened into a new list right away, so later edits to the caller's
     * list appear only after dataSetChange.
     */
    public SoundListAdapter(Context context, ArrayList<SoundSection> data) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.data = processData(data);
    }

    /**
     * Example: section A with categories c1 and c2, followed by section B with no categories,
     * becomes four rows: header A, A[c1], A[c2], header B. A null or empty input yields an empty
     * list, so the RecyclerView shows nothing.
     */
    private ArrayList<SoundSection> processData(ArrayList<SoundSection> data) {
        ArrayList<SoundSection> processedSoundSectionArrayList = new ArrayList<>();
        if (data != null && data.size() > 0) {
            for (SoundSection currentSoundSection : data) {
                int sectionID = currentSoundSection.getSectionID();
                // A null category list is the only marker of a header row, so a child row must
                // never carry a null list.
                SoundSection headerSoundSection = new SoundSection(sectionID, null);
                processedSoundSectionArrayList.add(headerSoundSection);
                if (currentSoundSection.getSoundCategoriesList() != null && currentSoundSection.getSoundCategoriesList().size() > 0) {
                    for (SoundCategory currentSoundCategory : currentSoundSection.getSoundCategoriesList()) {
                        // Each child gets its own one-element list, which is why binding and every
                        // click handler read get(0).
                        ArrayList<SoundCategory> soundCategoriesList = new ArrayList<>();
                        soundCategoriesList.add(currentSoundCategory);

                        SoundSection childSoundSection = new SoundSection(sectionID, soundCategoriesList);
                        processedSoundSectionArrayList.add(childSoundSection);
                    }
                }
            }
        }
        return processedSoundSectionArrayList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type comes from getItemViewType: 0 for headers and 1 for children, per RowType.
        if (viewType == RowType.HEADER.getVal()) {
            View view = layoutInflater.inflate(R.layout.adapter_sound_header_list, parent, false);
            HeaderViewHolder holder = new HeaderViewHolder(view);
            return holder;
        } else {
            View view = layoutInflater.inflate(R.layout.adapter_sound_list, parent, false);
            ChildViewHolder holder = new ChildViewHolder(view);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SoundSection currentSection = data.get(position);
        ArrayList<SoundCategory> soundCategoriesList = currentSection.getSoundCategoriesList();
        // Only the CUSTOM section id gets the custom header text; every other section id gets the
        // default header.
        if (soundCategoriesList == null) {
            ((HeaderViewHolder) holder).section_name.setText((currentSection.getSectionID() == BLEConstantUtils.AlarmSettingsSections.CUSTOM.getVal()) ?
                    context.getResources().getString(R.string.custom_section_header) : context.getResources().getString(R.string.default_section_header));
        } else {
            ChildViewHolder childViewHolder = (ChildViewHolder) holder;
            childViewHolder.sound_profile_title.setText(soundCategoriesList.get(0).getSoundList().getSoundProfileTitle());
            // Status codes: 0 hides the button, 1 shows it greyed and disabled, 2 shows it
            // enabled. Any other code matches no case and leaves the recycled view as it was.
            switch (soundCategoriesList.get(0).getSoundList().getDeleteSoundButtonStatus()) {
                case 0:
                    childViewHolder.delete_sound.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    childViewHolder.delete_sound.setImageResource(R.drawable.nodelete);
                    childViewHolder.delete_sound.setVisibility(View.VISIBLE);
                    childViewHolder.delete_sound.setEnabled(false);
                    // For DEFAULT and MULTI categories the delete button becomes a reset button,
                    // so the image is overwritten after being set above; visibility and enabled
                    // state still follow the status code.
                    if (soundCategoriesList.get(0).getSoundCategoryID() == BLEConstantUtils.AlarmSettings.DEFAULT.getVal() ||
                            soundCategoriesList.get(0).getSoundCategoryID() == BLEConstantUtils.AlarmSettings.MULTI.getVal()) {
                        childViewHolder.delete_sound.setImageResource(R.drawable.noreset);
                    }
                    break;
                case 2:
                    childViewHolder.delete_sound.setImageResource(R.drawable.delete);
                    childViewHolder.delete_sound.setVisibility(View.VISIBLE);
                    childViewHolder.delete_sound.setEnabled(true);
                    if (soundCategoriesList.get(0).getSoundCategoryID() == BLEConstantUtils.AlarmSettings.DEFAULT.getVal() ||
                            soundCategoriesList.get(0).getSoundCategoryID() == BLEConstantUtils.AlarmSettings.MULTI.getVal()) {
                        childViewHolder.delete_sound.setImageResource(R.drawable.reset);
                    }
                    break;
            }

            // Same 0/1/2 scheme as the delete button, with no reset variant.
            switch (soundCategoriesList.get(0).getSoundList().getAddSoundButtonStatus()) {
                case 0:
                    childViewHolder.add_sound.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    childViewHolder.add_sound.setImageResource(R.drawable.noadd);
                    childViewHolder.add_sound.setVisibility(View.VISIBLE);
                    childViewHolder.add_sound.setEnabled(false);
                    break;
                case 2:
                    childViewHolder.add_sound.setImageResource(R.drawable.add);
                    childViewHolder.add_sound.setVisibility(View.VISIBLE);
                    childViewHolder.add_sound.setEnabled(true);
                    break;
            }

            // Play adds code 3, which shows an enabled stop image. The play click handler relies
            // on this image to tell play from stop.
            switch (soundCategoriesList.get(0).getSoundList().getPlaySoundButtonStatus()) {
                case 0:
                    childViewHolder.play_sound.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    childViewHolder.play_sound.setImageResource(R.drawable.noplay);
                    childViewHolder.play_sound.setVisibility(View.VISIBLE);
                    childViewHolder.play_sound.setEnabled(false);
                    break;
                case 2:
                    childViewHolder.play_sound.setImageResource(R.drawable.play);
                    childViewHolder.play_sound.setVisibility(View.VISIBLE);
                    childViewHolder.play_sound.setEnabled(true);
                    break;
                case 3:
                    childViewHolder.play_sound.setImageResource(R.drawable.stop);
                    childViewHolder.play_sound.setVisibility(View.VISIBLE);
                    childViewHolder.play_sound.setEnabled(true);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ChildViewHolder extends RecyclerView.ViewHolder {
        TextView sound_profile_title;
        ImageView delete_sound;
        ImageView add_sound;
        ImageView play_sound;

        public ChildViewHolder(View itemView) {
            super(itemView);
            sound_profile_title = (TextView) itemView.findViewById(R.id.txtv_sound_profile_title);
            delete_sound = (ImageView) itemView.findViewById(R.id.imgv_delete_sound);
            add_sound = (ImageView) itemView.findViewById(R.id.imgv_add_sound);
            play_sound = (ImageView) itemView.findViewById(R.id.imgv_play_sound);

            delete_sound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alarmSoundButtonClickListner != null) {
                        // Delete and add have no play state, so they always send AlarmButtonStatus
                        // NA.
                        alarmSoundButtonClickListner.alarmSoundButtonClick(data.get(getPosition()).getSoundCategoriesList().get(0).getSoundCategoryID(), BLEConstantUtils.AlarmSettingsButton.DELETE.getVal(), BLEConstantUtils.AlarmButtonStatus.NA.getVal());
                    }
                }
            });

            add_sound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alarmSoundButtonClickListner != null) {
                        alarmSoundButtonClickListner.alarmSoundButtonClick(data.get(getPosition()).getSoundCategoriesList().get(0).getSoundCategoryID(), BLEConstantUtils.AlarmSettingsButton.ADD.getVal(), BLEConstantUtils.AlarmButtonStatus.NA.getVal());
                    }
                }
            });

            play_sound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The drawable shown decides the action. For example, a row bound with status
                    // 3 shows stop, fails this test and sends STOP; a row bound with status 2
                    // shows play and sends PLAY.
                    if (play_sound.getDrawable().getConstantState() == context.getResources().getDrawable(R.drawable.play).getConstantState()) {
                        if (alarmSoundButtonClickListner != null) {
                            alarmSoundButtonClickListner.alarmSoundButtonClick(data.get(getPosition()).getSoundCategoriesList().get(0).getSoundCategoryID(), BLEConstantUtils.AlarmSettingsButton.PLAY.getVal(), BLEConstantUtils.AlarmButtonStatus.PLAY.getVal());
                        }
                    } else {
                        if (alarmSoundButtonClickListner != null) {
                            alarmSoundButtonClickListner.alarmSoundButtonClick(data.get(getPosition()).getSoundCategoriesList().get(0).getSoundCategoryID(), BLEConstantUtils.AlarmSettingsButton.PLAY.getVal(), BLEConstantUtils.AlarmButtonStatus.STOP.getVal());
                        }
                    }

                }
            });


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Whole-row taps are forwarded only for the RESTORE_DEFAULT category, with -1
                    // as the button kind instead of a button constant. Taps on any other category
                    // are ignored.
                    if (data.get(getPosition()).getSoundCategoriesList().get(0).getSoundCategoryID() == BLEConstantUtils.AlarmSettings.RESTORE_DEFAULT.getVal()) {
                        if (alarmSoundButtonClickListner != null) {
                            alarmSoundButtonClickListner.alarmSoundButtonClick(data.get(getPosition()).getSoundCategoriesList().get(0).getSoundCategoryID(), -1, BLEConstantUtils.AlarmButtonStatus.NA.getVal());
                        }
                    }
                }
            });
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView section_name;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            section_name = (TextView) itemView.findViewById(R.id.section_name);
        }
    }

    /**
     * May be null; every click handler checks for null before calling it.
     */
    public void setAlarmSoundButtonClickListner(AlarmSoundButtonClickListner alarmSoundButtonClickListner) {
        this.alarmSoundButtonClickListner = alarmSoundButtonClickListner;
    }

    /**
     * Flattens the new sections again and redraws every row.
     */
    public void dataSetChange(ArrayList<SoundSection> data) {
        this.data = processData(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The base result is ignored; the type is derived only from whether the row's category
        // list is null.
        super.getItemViewType(position);
        SoundSection soundSection = data.get(position);
        if (soundSection.getSoundCategoriesList() == null) {
            return RowType.HEADER.getVal();
        }
        return RowType.CHILD.getVal();
    }

    /**
     * These values must match what onCreateViewHolder compares against. The enum constants are
     * shared, so calling setVal changes them for every adapter instance.
     */
    enum RowType {
        HEADER(0),
        CHILD(1);

        private int val;

        RowType(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }

        public void setVal(int val) {
            this.val = val;
        }
    }
}
