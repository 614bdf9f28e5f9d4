package com.selrivel.videosocialdownloader.adapter

import android.content.Context
import android.widget.ArrayAdapter

/** The settings grid's cells, one text each. */
class CellSettingsAdapter(context: Context, items: Array<String>) :
    ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items)
