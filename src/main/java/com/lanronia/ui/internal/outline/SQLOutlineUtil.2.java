package com.lanronia.ui.internal.outline;

public final class SQLOutlineUtil {
}
