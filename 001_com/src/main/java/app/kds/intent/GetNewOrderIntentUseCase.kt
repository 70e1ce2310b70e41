package app.kds.intent

import javax.inject.Inject

/** Injected into the Ausgabestelle view model, which builds the new-order intent itself. */
class GetNewOrderIntentUseCase @Inject constructor()
