package com.lanronia.ui.icons;

public final class FragmentIconUtil {
}
