#!/usr/bin/env bash
# Builds both bundles and runs them in Apache Sling Starter 11, the stand-in for AEM, on
# http://localhost:4502 (admin/admin) until Ctrl-C. Sling's files and output stay in target/sling.
set -e
cd "$(dirname "$0")/.."
mvn -q -f stubs/pom.xml install
mvn -q install -DskipTests
mkdir -p target/sling/java.base
mvn -q dependency:copy -Dartifact=org.apache.sling:org.apache.sling.starter:11 -DoutputDirectory=target/sling
javac --patch-module java.base=stubs/java.base -d target/sling/java.base stubs/java.base/java/security/acl/Group.java
opens=
for p in java.net java.lang java.lang.reflect java.security java.util javax.crypto sun.security.util sun.net.www \
	sun.net.www.protocol.{jrt,http,https,file,jar,ftp,mailto}; do opens="$opens --add-opens java.base/$p=ALL-UNNAMED"; done
cd target/sling
start() {
	java --patch-module java.base=java.base --add-exports java.base/java.security.acl=ALL-UNNAMED $opens \
		-Dsling.fileinstall.dir=../../stubs/config -jar org.apache.sling.starter-11.jar -p 4502 &
	trap "kill $!" INT TERM
	until curl -sf -o /dev/null -u admin:admin http://localhost:4502/system/console/bundles.json; do sleep 5; done
}
ready() {
	for i in {1..12}; do curl -sf -o /dev/null -u admin:admin http://localhost:4502/content.json && return; sleep 5; done
	false
}
# On Java 17, Sling 11 at times comes up without its repository (races in Oak 1.8's start); a new start opens it.
start
until ready; do kill $!; wait $! || true; start; done
for jar in ../../stubs/target/mobileforms.stubs-1.0.0.jar ../mobileforms.core-1.0.0.jar; do
	curl -sf -o /dev/null -u admin:admin -F action=install -F bundlestart=start -F bundlefile=@$jar \
		http://localhost:4502/system/console/bundles
done
echo "Sling is up on http://localhost:4502 with both bundles; Ctrl-C stops it."
wait
