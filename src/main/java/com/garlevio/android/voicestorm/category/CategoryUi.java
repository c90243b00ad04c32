package com.garlevio.android.voicestorm.category;

public class CategoryUi {
}
