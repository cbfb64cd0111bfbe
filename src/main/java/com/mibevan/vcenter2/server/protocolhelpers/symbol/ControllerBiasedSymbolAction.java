package com.mibevan.vcenter2.server.protocolhelpers.symbol;

import devmgr.versioned.jrpc.RPCError;
import devmgr.versioned.symbol.ReturnCode;
import devmgr.versioned.symbol.SYMbolAPIClientV1;

import java.io.IOException;

/**
 * One SYMbol call that a given controller may refuse with return code 13 ("must be performed by
 * the alternate controller"); SymbolHelperFunctions.doControllerSwitchableAction then runs it again
 * on the other controller.
 */
public interface ControllerBiasedSymbolAction
{
    /**
     * Performs the call on the given client and returns the array's answer.
     */
    ReturnCode doAction(SYMbolAPIClientV1 client) throws RPCError, IOException;
}
