#!/bin/bash
# start.sh: builds the bundle, lays out an Eclipse 4.31 workbench from the pom's provided bundles with it in
# target/workbench, prepares the workspace (./workspace unless SQLEDITOR_WORKSPACE is set) and launches it.
# With no DISPLAY it starts Xvfb on :99 (SCREEN sets its size). The workbench log goes to target/workbench/eclipse.log.
# "start.sh --test" runs the *WorkbenchTest classes inside the workbench, on a new workspace, and closes it.
set -e
cd "$(dirname "$0")"
ROOT=$PWD
WB=$ROOT/target/workbench
WS=${SQLEDITOR_WORKSPACE:-$ROOT/workspace}
if [ "$1" = --test ]; then TEST=1; WS=$WB/test-workspace; rm -rf "$WS"; fi

mvn -B -q package -DskipTests
JAR=$(ls "$ROOT"/target/com.lanronia.sqleditor-*.jar)
if [ ! -f "$WB/plugins/.copied" ] || [ pom.xml -nt "$WB/plugins/.copied" ]; then
	rm -rf "$WB/plugins"
	mvn -B -q dependency:copy-dependencies -DincludeScope=provided -DoutputDirectory="$WB/plugins"
	touch "$WB/plugins/.copied"
fi

# plain jars that the workbench needs as bundles (batik, xml-apis-ext, xmlgraphics) are wrapped in place,
# and commons-jxpath's imports that nothing here serves are made optional
P=$WB/plugins
mf() { unzip -p "$1" META-INF/MANIFEST.MF | tr -d '\r' | sed -e ':a' -e 'N' -e '$!ba' -e 's/\n //g'; }
put() { local t; t=$(mktemp); while IFS= read -r l; do echo "$l" | fold -w 70 | sed '2,$s/^/ /'; done > "$t"
	jar ufm "$1" "$t" 2>/dev/null; rm -f "$t"; }
wrap() { for j in "$P"/$1-[0-9]*.jar; do [ -f "$j" ] || continue; mf "$j" | grep -q '^Bundle-SymbolicName' && continue
	v=$(basename "$j" .jar); v=$(echo "${v##*-}" | sed 's/\.0*\([0-9]\)/.\1/g')
	pk=$(unzip -Z1 "$j" | grep '\.class$' | sed 's|/[^/]*$||' | sort -u | tr / . | sed "s/\$/;version=\"$v\"/" | paste -sd, -)
	printf '%s\n' "Bundle-ManifestVersion: 2" "Bundle-SymbolicName: $2" "Bundle-Version: $v" \
		${pk:+"Export-Package: $pk"} "DynamicImport-Package: *" | put "$j"; done; }
wrap batik-css org.apache.batik.css; wrap batik-util org.apache.batik.util; wrap batik-i18n org.apache.batik.i18n
wrap batik-constants org.apache.batik.constants; wrap batik-shared-resources org.apache.batik.shared.resources
wrap xmlgraphics-commons org.apache.xmlgraphics; wrap xml-apis-ext org.w3c.css.sac
for j in "$P"/commons-jxpath-1.3.jar; do [ -f "$j" ] && ! mf "$j" | grep -q 'servlet;resolution' &&
	echo "Import-Package: $(mf "$j" | grep '^Import-Package:' | cut -d' ' -f2- | tr , '\n' |
		sed -E '/^(javax\.servlet|org\.apache\.commons\.beanutils|org\.jdom)/s/$/;resolution:=optional/' | paste -sd, -)" | put "$j"; done

b=()
for j in "$P"/*.jar "$JAR"; do
	n=$(basename "$j")
	case "$n" in
		org.eclipse.osgi-[0-9]*) fw=$j ;;
		org.eclipse.equinox.launcher-[0-9]*) ;;
		org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) b+=("reference:file:$j@2:start") ;;
		org.eclipse.core.runtime-*) b+=("reference:file:$j@start") ;;
		*) mf "$j" | grep -q '^Bundle-SymbolicName' && b+=("reference:file:$j") ;;
	esac
done
# the tests: a fragment of the plug-in with the test classes and JUnit, started by its org.eclipse.ui.startup extension
if [ -n "$TEST" ]; then
	F=$WB/tests
	rm -rf "$F" "$WB/test-result.txt"
	mkdir -p "$F/META-INF"
	cp -r target/test-classes/. "$F"
	mvn -B -q dependency:copy-dependencies -DincludeArtifactIds=junit,hamcrest-core -Dmdep.stripVersion=true \
		-DoutputDirectory="$F"
	printf '%s\n' "Manifest-Version: 1.0" "Bundle-ManifestVersion: 2" "Bundle-SymbolicName: com.lanronia.sqleditor.tests;singleton:=true" \
		"Bundle-Version: 1.0.0" "Fragment-Host: com.lanronia.sqleditor" "Bundle-ClassPath: ., junit.jar, hamcrest-core.jar" \
		> "$F/META-INF/MANIFEST.MF"
	echo '<?xml version="1.0"?><?eclipse version="3.4"?><fragment><extension point="org.eclipse.ui.startup">
<startup class="com.lanronia.WorkbenchTests"/></extension></fragment>' > "$F/fragment.xml"
	b+=("reference:file:$F")
fi
# the product that an installed IDE runs (Eclipse's own product bundle is not on Maven Central): a plain one for the
# IDE workbench application, written as a bundle of its own
R=$WB/product
mkdir -p "$R/META-INF"
printf '%s\n' "Manifest-Version: 1.0" "Bundle-ManifestVersion: 2" "Bundle-SymbolicName: workbench.product;singleton:=true" \
	"Bundle-Version: 1.0.0" "Require-Bundle: org.eclipse.core.runtime" > "$R/META-INF/MANIFEST.MF"
echo '<?xml version="1.0"?><?eclipse version="3.4"?><plugin><extension id="ide" point="org.eclipse.core.runtime.products">
<product application="org.eclipse.ui.ide.workbench" name="Eclipse Workbench"/></extension></plugin>' > "$R/plugin.xml"
b+=("reference:file:$R")
rm -rf "$WB/configuration"
mkdir -p "$WB/configuration"
cat > "$WB/configuration/config.ini" <<X
osgi.framework=file:$fw
osgi.bundles=$(IFS=,; echo "${b[*]}")
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
eclipse.product=workbench.product.ide
osgi.clean=true
X

# the workspace, with an example project to open (File > Open Projects from File System...)
if [ ! -d "$WS/sqlproj" ]; then
	mkdir -p "$WS/sqlproj"
	echo '<projectDescription><name>sqlproj</name></projectDescription>' > "$WS/sqlproj/.project"
	cat > "$WS/sqlproj/example.sql" <<'X'
-- example script
SELECT table_name, table_rows FROM information_schema.tables WHERE table_schema = 'test';
/* a block comment */
SELECT 1 AS one, 'text' AS two;
X
fi

# the datasources: the local MariaDB server (the SQLEDITOR_DB_* variables point elsewhere), unless some are defined
SETTINGS=$WS/.metadata/.plugins/com.lanronia.sqleditor
if [ ! -s "$SETTINGS/datasources.properties" ]; then
	mkdir -p "$SETTINGS"
	cat > "$SETTINGS/datasources.properties" <<X
# Datasources of the SQL editor: id.alias, id.serverType (MYSQL for MariaDB), id.url (JDBC), id.user,
# id.password, id.catalog (the default one), id.category
local.alias=Local MariaDB
local.serverType=MYSQL
local.url=jdbc:mariadb://${SQLEDITOR_DB_HOST:-localhost}:${SQLEDITOR_DB_PORT:-3306}/test
local.user=${SQLEDITOR_DB_USER:-root}
local.password=${SQLEDITOR_DB_PASSWORD:-}
local.catalog=test
local.category=Development
X
fi

if [ -z "$DISPLAY" ]; then
	Xvfb :99 -screen 0 "${SCREEN:-1600x1000x24}" -nolisten tcp > /dev/null 2>&1 &
	XVFB=$!
	trap 'kill $XVFB' EXIT
	export DISPLAY=:99
	until xdpyinfo > /dev/null 2>&1 || xdotool getdisplaygeometry > /dev/null 2>&1; do sleep 0.2; done
fi
export GSETTINGS_BACKEND=memory
echo "workbench on $DISPLAY, workspace $WS, log $WB/eclipse.log"
${TEST:+timeout 900} java -Xmx768m -Dsqleditor.testResult="$WB/test-result.txt" -jar "$P"/org.eclipse.equinox.launcher-*.jar \
	-configuration "$WB/configuration" -data "$WS" -nosplash -consoleLog > "$WB/eclipse.log" 2>&1 ||
	[ -n "$TEST" ]
if [ -n "$TEST" ]; then cat "$WB/test-result.txt" 2>/dev/null || tail -50 "$WB/eclipse.log"; [ "$(tail -1 "$WB/test-result.txt")" = OK ]; fi
