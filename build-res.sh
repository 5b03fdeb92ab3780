#!/bin/sh
# compiles the host's and the module's resources; run by the build (pom.xml) from the project root
set -e
F=/usr/share/android-framework-res/framework-res.apk
# the host's resources (stubs/): its base package keeps its id 0x41; its app package is 0x7f at run time,
# but 0x42 while the module compiles against it, since aapt builds the module itself as 0x7f
aapt package -f -M stubs/base/AndroidManifest.xml -S stubs/base/res -I $F -F target/host-base.7f.ap_
python3 resid.py target/host-base.7f.ap_ target/host-base.ap_ 7f=41
aapt package -f -M stubs/app/AndroidManifest.xml -S stubs/app/res -I $F -F target/host-app.ap_
python3 resid.py target/host-app.ap_ target/host-app.42.ap_ 7f=42
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $(for d in target/aars/*/res; do printf ' -S %s' $d; done) -I $F -I target/host-base.ap_ -I target/host-app.42.ap_ --extra-packages ctrip.android.destination:androidx.recyclerview:androidx.core:androidx.fragment:androidx.activity:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate:androidx.viewpager:androidx.customview:androidx.loader -J target/gen -F target/resources.7f.ap_
# the module's own numbers carry package 0x44; references to the host app go back to 0x7f
python3 resid.py target/resources.7f.ap_ target/resources.ap_ 7f=44 42=7f
find target/gen -name R.java | xargs sed -i "s/0x7f\([0-9a-f]\{6\}\)/0x44\1/g"
# the host app's R (ctrip.android.view.R, read by the module by name), with its run-time package 0x7f
aapt package -f -m -M stubs/app/AndroidManifest.xml -S stubs/app/res -I $F -J target/gen
