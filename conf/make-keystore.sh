#!/bin/sh
# 在指定目录(缺省 /usr/BJCAROOT)生成密钥库 svr.jks 与配置文件 BJCA_SvrConfig.properties：
# ca 为信任的ca证书，svrcert 为 ca 签发的 2048 位 RSA 服务器证书(扩展密钥用法仅时间戳，关键)
set -e
CONF=$(dirname "$0")/BJCA_SvrConfig.properties
DIR=${1:-/usr/BJCAROOT}
KS=$DIR/svr.jks
PASS=$(sed -n 's/^password=//p' "$CONF")
KT="keytool -keystore $KS -storetype JKS -storepass $PASS -keypass $PASS"
mkdir -p "$DIR"
rm -f "$KS"
sed "s#^keystore=.*#keystore=$KS#" "$CONF" > "$DIR/BJCA_SvrConfig.properties"
$KT -genkeypair -alias ca -keyalg RSA -keysize 2048 -validity 3650 -ext bc:c \
    -dname "CN=Example Test CA, O=Example Test, C=CN"
$KT -genkeypair -alias svrcert -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=Example Server, OU=Dev, O=Example Test, L=Haidian, ST=Beijing, C=CN, EMAILADDRESS=svr@example.cn"
$KT -certreq -alias svrcert | $KT -gencert -alias ca -validity 3650 -ext EKU:c=timeStamping \
    | $KT -importcert -alias svrcert -noprompt
echo "keystore $KS ready"
