/*
 * Wraps method_74934 of class_1007 so it returns true for any avatar whose UUID is in
 * ShbUtilsCommon.getUpsideDownPlayers(), and calls the original method for every other avatar.
 */
package fun.syterio.utils.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import fun.syterio.utils.common.ShbUtilsCommon;

import net.minecraft.class_1007;
import net.minecraft.class_11890;
import net.minecraft.class_11901;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_1007.class)
public class LivingEntityRendererMixin<AvatarlikeEntity extends class_11890 & class_11901> {

  @WrapMethod(method = "method_74934")
  private boolean shbu$makeSomePlayersUpsideDown(final AvatarlikeEntity avatar, final Operation<Boolean> original) {
    if (ShbUtilsCommon.getUpsideDownPlayers().contains(avatar.method_5667())) return true;
    return original.call(avatar);
  }
}
