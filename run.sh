#!/usr/bin/env bash
# Starts the Eclipse IDE with the plug-in and the DVT stand-in (bash run.sh [-Dsetting=value ...]),
# or the tests in the workbench (bash run.sh test). Build first: mvn -B package.
cd "$(dirname "$0")"
app=org.eclipse.ui.ide.workbench skip=tests data=$PWD/target/workspace
[ "$1" = test ] && { app=com.ti.dvt.codecoverage.tests.app skip=none data=$(mktemp -d); shift; }
b=$PWD/target/bundles c=$(mktemp -d)
for j in "$b"/*.jar; do
	case $j in *osgi-3*|*launcher*|*.$skip.jar) continue ;; esac
	unzip -p "$j" META-INF/MANIFEST.MF | grep -q Bundle-SymbolicName || continue
	case $j in *felix.scr*|*equinox.common*|*equinox.event*) j=$j@2:start ;; *core.runtime-*) j=$j@4:start ;; esac
	bundles=$bundles${bundles:+,}reference:file:$j
done
cat > "$c/config.ini" <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=$app
eclipse.consoleLog=true
INI
exec java -Dcom.ti.dvt.analysis.featureLibraryDirs="$PWD/stubs/AnalysisFeatureLibrary" "$@" \
	-Dosgi.framework=file:"$(echo "$b"/org.eclipse.osgi-3*.jar)" -jar "$b"/org.eclipse.equinox.launcher-*.jar \
	-configuration "$c" -data "$data" -nosplash
