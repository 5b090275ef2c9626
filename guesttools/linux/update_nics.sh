#!/bin/sh
# Applies a recovered VM's IP configuration inside its Linux guest; the recovery step ApplyIPConfig copies it into
# the guest with jq, networkscripts.tar and ip.json, and runs it as: update_nics.sh -f ip.json
# Each interface of ip.json not yet Completed is set by networkscripts/apply_nic.sh on the guest's NIC with its
# MAC (the recovered VM's, else the source VM's) to its destination address, mask, gateway and DNS servers; it is
# then marked Completed, or Failed with the error as description, and ip.json is written back.
[ "$1" = "-f" ] && [ -f "$2" ] || { echo "usage: $0 -f ip.json"; exit 2; }
dir=$(cd "$(dirname "$0")" && pwd)
json=$2
tar -xf "$dir/networkscripts.tar" -C "$dir" || exit 1
count=$("$dir/jq" '.networkInterfaces | length' "$json") || exit 1
i=0
while [ "$i" -lt "$count" ]; do
	nic=$("$dir/jq" -r ".networkInterfaces[$i] | select(.state | ascii_downcase != \"completed\") | [.dst_mac, .src_mac, .dstConfig.bootproto,
		.dstConfig.ipaddress, .dstConfig.subnetmask, .dstConfig.gateway, (.dstConfig.dnslist // [] | join(\",\"))] | join(\"|\")" "$json")
	if [ -n "$nic" ]; then
		echo "Interface $i: $nic"
		IFS='|' read -r dst src bootproto address mask gateway dns <<-END
			$nic
		END
		if error=$(sh "$dir/networkscripts/apply_nic.sh" "${dst:-$src}" "$bootproto" "$address" "$mask" "$gateway" "$dns" 2>&1); then
			state=Completed
		else
			state=Failed
		fi
		echo "Interface $i: $state $error"
		"$dir/jq" --argjson i "$i" --arg state "$state" --arg error "$error" \
			'.networkInterfaces[$i].state = $state | .networkInterfaces[$i].description = $error' "$json" > "$json.new" \
			&& mv "$json.new" "$json" || exit 1
	fi
	i=$((i + 1))
done
