package com.quavalor.base;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a module alias to the fragment class that SHContainerActivity shows for it; an alias with no
 * entry is taken as the class name itself.
 */
public class SHModuleManager {
	private static final SHModuleManager instance = new SHModuleManager();
	private final Map<String, String> modules = new HashMap<String, String>();

	public static SHModuleManager getInstance() {
		return instance;
	}

	public String getTargetName(String moduleName) {
		String target = modules.get(moduleName);
		// An alias without an entry comes back unchanged, so callers may pass a class name
		// directly.
		return target != null ? target : moduleName;
	}
}
