#!/bin/sh
# Sets one NIC of this Linux guest, found by its MAC, with the ip command:
# apply_nic.sh <mac> <bootproto STATIC|DHCP> <address> <mask, dotted or prefix length> <gateway> <dns,dns,...>
# DHCP asks a lease of dhclient; STATIC replaces the NIC's addresses, the default route and /etc/resolv.conf's servers.
mac=$1 bootproto=$2 address=$3 mask=$4 gateway=$5 dns=$6
nic=$(ip -o link | awk -v mac="$(echo "$mac" | tr A-F a-f)" '$0 ~ "link/ether " mac " " { sub(/@.*/, "", $2); sub(/:$/, "", $2); print $2; exit }')
[ -n "$nic" ] || { echo "No network interface with MAC $mac"; exit 1; }
ip link set "$nic" up || exit 1
ip addr flush dev "$nic" scope global || exit 1
if [ "$bootproto" = DHCP ]; then
	exec dhclient -1 "$nic"
fi
prefix=$mask
case $mask in *.*)
	prefix=0
	for octet in $(echo "$mask" | tr . ' '); do
		while [ "$octet" -gt 0 ]; do prefix=$((prefix + octet % 2)); octet=$((octet / 2)); done
	done
esac
ip addr add "$address/$prefix" dev "$nic" || exit 1
if [ -n "$gateway" ]; then
	ip route replace default via "$gateway" dev "$nic" || exit 1
fi
if [ -n "$dns" ]; then
	for server in $(echo "$dns" | tr , ' '); do echo "nameserver $server"; done > /etc/resolv.conf || exit 1
fi
