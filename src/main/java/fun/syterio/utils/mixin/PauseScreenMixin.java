/*
 * After method_20543 finishes on class_433, finds the first widget that is a class_339 whose
 * message equals the translatable key menu.returnToGame, then places ShbuClient.customButton 24
 * units to its left on the same row and adds it to this screen. If no such widget is found,
 * nothing changes.
 */
package fun.syterio.utils.mixin;

import fun.syterio.utils.ShbuClient;

import net.minecraft.class_2561;
import net.minecraft.class_339;
import net.minecraft.class_4068;
import net.minecraft.class_433;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_433.class)
public abstract class PauseScreenMixin extends class_437 {
  protected PauseScreenMixin(class_2561 title) {
    super(title);
  }

  @Inject(method = "method_20543", at = @At("TAIL"))
  private void alignShbButtonToReturnToGame(CallbackInfo ci) {
    class_339 returnToGameButton = null;
    class_2561 returnToGameTitle = class_2561.method_43471("menu.returnToGame");
    for (class_4068 widget : this.field_33816) {
      if (widget instanceof class_339 bw && bw.method_25369().equals(returnToGameTitle)) {
        returnToGameButton = bw;
        break;
      }
    }

    if (returnToGameButton != null) {
      // The supplier points at this screen only when the button is placed; a returnToGame button
      // at x = 120 puts the custom button at x = 96.
      ShbuClient.customButtonScreenSupplier = () -> PauseScreenMixin.this;
      ShbuClient.customButton.method_46421(returnToGameButton.method_46426() - 24);
      ShbuClient.customButton.method_46419(returnToGameButton.method_46427());
      method_37063(ShbuClient.customButton);
    }
  }
}
