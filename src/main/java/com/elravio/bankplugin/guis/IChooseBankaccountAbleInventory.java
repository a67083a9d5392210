package com.elravio.bankplugin.guis;

import com.elravio.bankplugin.domain.Bankaccount;

/**
 * Implemented by a menu that hands control to ChooseBankaccountInventory and gets the chosen
 * account back through choseBankaccount.
 */
public interface IChooseBankaccountAbleInventory
{
    //implement this method on the object which has the instance of ChooseBankaccountInventory and call the StartChooseBankaccount method
    //in here you can do your steps first and when ready call the StartChooseBankaccount
    void StartChooseBankaccountInventory();

    //this method gets called on the object which started the ChooseBankaccountInventory, when it is finished
    void choseBankaccount(Bankaccount bankaccount);
}
