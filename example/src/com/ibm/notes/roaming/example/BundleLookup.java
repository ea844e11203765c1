package com.ibm.notes.roaming.example;

import java.io.File;
import java.util.Optional;

import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.connect.FrameworkUtilHelper;

/**
 * Tells the framework which installed bundle a class belongs to: a bundle folder that holds only a
 * manifest owns the packages it exports; any other class belongs to the bundle installed from its
 * class-path entry.
 */
public class BundleLookup implements FrameworkUtilHelper {

	@Override
	public Optional<Bundle> getBundle(Class<?> type) {
		if (Framework.context == null || type.getProtectionDomain().getCodeSource() == null) {
			return Optional.empty();
		}
		String pkg = type.getPackageName();
		String source = new File(type.getProtectionDomain().getCodeSource().getLocation().getPath()).getAbsolutePath();
		Bundle found = null;
		for (Bundle b : Framework.context.getBundles()) {
			String exports = b.getHeaders("").get(Constants.EXPORT_PACKAGE);
			if (Framework.MANIFEST_ONLY.contains(b.getLocation()) && exports != null
					&& (exports + ",").matches("(?s).*(^|[,\\s])" + pkg.replace(".", "\\.") + "[;,].*")) {
				return Optional.of(b);
			}
			if (b.getLocation().equals(Framework.location(new File(source)))) {
				found = b;
			}
		}
		return Optional.ofNullable(found);
	}
}
