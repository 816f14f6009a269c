/*
 * Holds the image and title views of one item_home_menu_category row, looked up once when the
 * holder is created so the adapter can bind them directly.
 */
package com.daltatra.fli.mmstraining.ui.main.home.entrainement.cours.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltatra.fli.mmstraining.R;

class Home2MenuViewHolder extends RecyclerView.ViewHolder {

    public ImageView  menu_category_image;
    public TextView  menu_category_title;

    public Home2MenuViewHolder(View itemView) {
        super(itemView);
        menu_category_image = itemView.findViewById(R.id.menu_category_image);
        menu_category_title = itemView.findViewById(R.id.menu_category_title);

    }

}
