/*
 * Extends the Unity player activity to add the "-force-gles" flag to Unity's startup command line
 * when the device's model name exactly matches an entry in a fixed list, ignoring case. The
 * overridden command-line hook runs the model check and builds the string through the append
 * helper.
 */
package com.renlara.streamer;

import android.os.Build;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

public class StreamerPlayerActivity extends UnityPlayerActivity {

   // append the given argument to the command line
   private String appendCommandLineArgument(String cmdLine, String argument) {
       String newCmdLine;
       // A null or empty argument returns cmdLine unchanged, even if null. A space is added only
       // when cmdLine already has text, so "-a" plus "-b" gives "-a -b", and null plus "-b" gives
       // "-b".
       if (argument != null && !argument.isEmpty()) {
           if (cmdLine != null && !cmdLine.isEmpty()) {
               newCmdLine = cmdLine + " " + argument;
           } else {
               newCmdLine = argument;
           }
       } else {
           newCmdLine = cmdLine;
       }
       return newCmdLine;
    }
    
    /**
     * Each entry must equal the whole Build.MODEL string, ignoring case; partial or prefix matches
     * don't count.
     */
    private static String[] glesDevices = {
        "GALAXY A01 CORE",
        "MOTOROLA MOTO E6 PLAY",
        "GALAXY A10S",
        "GALAXY A02",
        "HONOR 7A",
        "GALAXY A12",
        "HUAWEI Y6 2019",
        "HONOR 8A",
        "XIAOMI REDMI 9C",
        "REDMI 6A",
        "XIAOMI REDMI 9A",
        "HUAWEI Y5 2019",
        "MOTOROLA MOTO E6S",
        "HONOR 8S",
        "XIAOMI REDMI 8A",
        "MOTO G (5S) PLUS",
        "XIAOMI REDMI 7A",
        "HUAWEI Y5 2018",
        "GALAXY J4",
        "MOTO G(6) PLAY",
        "MOTOROLA MOTO E6 PLUS",
        "LG K10",
        "MOTO Z (2) PLAY",
        "OPPO A54",
        "HUAWEI Y5 LITE",
        "MULTILASER F",
        "MOTO G(6)",
        "MOTOROLA MOTO E7I POWER",
        "ZTE BLADE A7 2020",
        "LG K51",
        "ZTE BLADE L8",
        "MOTOROLA MOTO E7",
        "OPPO RENO 2Z",
        "LG K20",
        "CLOUD STRATUS C5",
        "ALCATEL 1",
        "GALAXY ON5(2016)",
    };

    public static boolean isGlesDevice()
    {
        String model = Build.MODEL;
        // Returns true at the first match; a null model never matches, so the result is false.
        for (String d : glesDevices)
            if (d.equalsIgnoreCase(model))
                return true;
         
        return false;
    }

    @Override
    protected String updateUnityCommandLineArguments(String cmdLine)
    {
        // Devices not in the list get cmdLine back exactly as passed in.
        if (isGlesDevice())
        {
            String glesFlag = "-force-gles";
            cmdLine = appendCommandLineArgument(cmdLine, glesFlag);
        }

        return cmdLine;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Adds nothing beyond the base activity's setup.
        super.onCreate(savedInstanceState);
    }
}
