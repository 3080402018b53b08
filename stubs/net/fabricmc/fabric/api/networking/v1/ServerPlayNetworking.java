// Stand-in for Fabric API's ServerPlayNetworking: a packet sent to a player is printed.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBufUtil;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

public class ServerPlayNetworking {
    public static void send(class_3222 player, class_2960 channel, class_2540 buf) {
        player.method_51469().log("packet " + player.name + " " + channel + " " + ByteBufUtil.hexDump(buf));
    }
}
