/*
 * Saves, finds and caches a partner configuration text for the running package. Saving writes the
 * text to default shared preferences under a name built from the package, partner id and sub id,
 * then to a system config directory. Once a system write fails, it falls back to an "apn" folder
 * on external storage. Reading prefers the preference cache, then searches the system directory
 * and then the external folder. It caches whatever file it reads and parses the partner and sub
 * ids out of that file's name. The single instance keeps the directory choice and the parsed ids
 * between calls.
 */
package com.seldedex.android.support.util;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.seldedex.android.support.APNAndroidSupport;
import com.seldedex.android.support.APNSupportGlobals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConfigUtils {

    private static final String LOG_TAG = ConfigUtils.class.getSimpleName();

    public static final String CONF_DIR = "systemConfigDir";

    private static ConfigUtils instance = null;
    /**
     * Default location, replaced by the build config value under CONF_DIR when that key is
     * present.
     */
    private String configDir = "/etc/apn/config";
    /**
     * Once a system write fails, this stays false for the life of the instance, so later saves go
     * straight to external storage.
     */
    private boolean systemDirAvailable = true;

    public static final String NAME_SEPARATOR = "_";
    /**
     * Filled only by parseFileName when a file is read from disk, and null until then; it is
     * separate from the ids that APNAndroidSupport returns.
     */
    private String partnerId = null;
    private String subId = null;

    private ConfigUtils() {
        Map<String, String> values = APNSupportGlobals.getBuildConfigParams();
        if (values.containsKey(CONF_DIR)) {
            configDir = values.get(CONF_DIR);
        }
    }

    public static synchronized ConfigUtils getInstance() {
        if (instance == null) {
            instance = new ConfigUtils();
        }
        return instance;
    }

    public void saveConfigFile(Context context, String configJSON) {
        String confFileName = createFileName(context.getPackageName());
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(confFileName, configJSON).apply();
        if (systemDirAvailable) {
            // A successful system write skips the external copy.
            if (FileUtils.writeToFile(configDir + File.separator + confFileName, configJSON)) {
                return;
            } else {
                systemDirAvailable = false;
            }
        }

        FileUtils.writeToFile(getExternalDir() + File.separator + confFileName, configJSON);
    }

    public String getPartnerConfig(Context context) {
        String buffer = null;

        String packageName = context.getPackageName();
        String configFileName = createFileName(packageName);
        buffer = PreferenceManager.getDefaultSharedPreferences(context).getString(configFileName, null);

        // Only a missing preference entry starts the file search; a cached empty string is
        // returned as it is.
        if (buffer == null) {
            //we don't have a stored version of the config file.

            // check the system dir for a file that matches what we need.
            String pathToCheckForConfigFiles = this.configDir;
            String fileNameRegEx = packageName + "*.conf";
            // The system directory is searched first, and only with the full package name.
            String configFile = FileUtils.checkDirForFile(configDir, fileNameRegEx);

            if (configFile == null) {
                // check external storage for the full package name, then for its last part
                List<String> pathsToSearch = new ArrayList<String>(2);
                pathsToSearch.add(packageName);
                // E.g. package com.example.app adds "app" as the second candidate; a name with no
                // dot gives lastIndexOf -1, so the whole name is tried again.
                pathsToSearch.add(packageName.substring(packageName.lastIndexOf('.') + 1));
                for (String path : pathsToSearch) {
                    // With a partner id set, only names that carry that id after the separator are
                    // searched for.
                    if (APNAndroidSupport.getPartnerId() != null) {
                        fileNameRegEx = path + NAME_SEPARATOR + APNAndroidSupport.getPartnerId() + ".*conf";
                    } else {
                        fileNameRegEx = path + "*.conf";
                    }
                    // Set here so the read below uses the external folder when the match came from
                    // this loop; otherwise it stays the system directory.
                    pathToCheckForConfigFiles = getExternalDir();
                    configFile = FileUtils.checkDirForFile(pathToCheckForConfigFiles, fileNameRegEx);
                    if (configFile != null) {
                        break;
                    }
                }
            }

            if (configFile == null) {
                //we're stuck.  We couldn't find a config file in the system or external folders that work for either the
                // full package name or for the last part of the name
            } else {
                String path = pathToCheckForConfigFiles + File.separator + configFile;
                parseFileName(configFile);
                buffer = FileUtils.readFromFile(path);
                if (buffer != null) {
                    // Cached under the found file's name; a null read leaves the cache untouched
                    // and the method returns null.
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString(configFile, buffer).apply();
                }
            }
        }

        return buffer;
    }


    private void parseFileName(String configFile) {
        // E.g. "com.example.app_p1_s2.conf" splits into com.example.app, p1 and s2, giving
        // partnerId p1 and subId s2. Names without a separator leave the previous values in place.
        int index = configFile.indexOf(".conf");
        if (index >= 0) {
            String tmpFile = configFile.substring(0, index);
            String[] tokens = tmpFile.split(NAME_SEPARATOR);
            if (tokens.length > 1) {
                partnerId = tokens[1];
            }
            if (tokens.length > 2) {
                subId = tokens[2];
            }
        }
    }

    private String createFileName(String packageName) {
        // These ids come from APNAndroidSupport, not from the fields that parseFileName fills.
        String partnerId = APNAndroidSupport.getPartnerId();
        String subId = APNAndroidSupport.getSubId();
        StringBuilder builder = new StringBuilder(packageName);
        // Null or empty ids are left out, so package com.example.app with partner p1 and no sub id
        // gives com.example.app_p1.conf.
        if (partnerId != null && !TextUtils.isEmpty(partnerId)) {
            builder.append(NAME_SEPARATOR).append(partnerId);
        }

        if (subId != null && !TextUtils.isEmpty(subId)) {
            builder.append(NAME_SEPARATOR).append(subId);
        }

        builder.append(".conf");
        return builder.toString();
    }

    private String getExternalDir() {
        // Only the last directory level is created, and a failed mkdir goes unreported; the path
        // is returned either way.
        String dir = Environment.getExternalStorageDirectory().getPath() + File.separator + "apn";

        File parentDir = new File(dir);
        if (!parentDir.exists()) {
            parentDir.mkdir();
        }

        return dir;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getSubId() {
        return subId;
    }
}
